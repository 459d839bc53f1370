/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * AbstractMessageLite.Builder.
 */
package com.google.protobuf.jpush;

public abstract class b implements l {
    /** mergeFrom(CodedInputStream, ExtensionRegistryLite) */
    public abstract b a(d input, g registry);

    /** clone() */
    public abstract b d();
}
