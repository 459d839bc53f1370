/*
 * Stand-in for the protobuf runtime shaded into the JPush SDK (com.google.protobuf.jpush): its
 * CodedInputStream. Wraps com.google.protobuf.CodedInputStream from protobuf-java; a read error
 * is thrown as java.io.UncheckedIOException (the callers declare no IOException).
 */
package com.google.protobuf.jpush;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class d {
    private final CodedInputStream input;

    public d(CodedInputStream input) {
        this.input = input;
    }

    /** readTag: the next field's tag, 0 at the end of the input. */
    public int a() {
        try {
            return input.readTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** readInt64 */
    public long b() {
        try {
            return input.readInt64();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** readInt32 */
    public int c() {
        try {
            return input.readInt32();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** readBytes */
    public c d() {
        try {
            return new c(input.readBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** skipField: false when the tag ends a group. */
    public boolean b(int tag) {
        try {
            return input.skipField(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
