/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * UninitializedMessageException, thrown when a message is built with required fields missing.
 * Extends com.google.protobuf.UninitializedMessageException from protobuf-java.
 */
package com.google.protobuf.jpush;

import com.google.protobuf.UninitializedMessageException;

import java.util.Collections;

public class m extends UninitializedMessageException {
    public m() {
        super(Collections.<String>emptyList());
    }
}
