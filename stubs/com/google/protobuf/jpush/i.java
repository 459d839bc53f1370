/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * GeneratedMessageLite.Builder.
 */
package com.google.protobuf.jpush;

public abstract class i extends b {
    /** clone() */
    public abstract i c();
}
