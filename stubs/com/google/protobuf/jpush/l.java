/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * MessageLite.Builder.
 */
package com.google.protobuf.jpush;

public interface l extends Cloneable {
    /** mergeFrom(CodedInputStream, ExtensionRegistryLite) */
    l b(d input, g registry);
}
