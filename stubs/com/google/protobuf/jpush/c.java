/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * ByteString. Wraps com.google.protobuf.ByteString from protobuf-java.
 */
package com.google.protobuf.jpush;

import com.google.protobuf.ByteString;

public final class c {
    /** The empty byte string. */
    public static final c a = new c(ByteString.EMPTY);

    final ByteString bytes;

    public c(ByteString bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof c && bytes.equals(((c) other).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }

    @Override
    public String toString() {
        return bytes.toString();
    }
}
