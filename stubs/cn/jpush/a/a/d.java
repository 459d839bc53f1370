/*
 * Stand-in for a message record of the JPush SDK (cn.jpush.a.a.d), the message that the builder
 * cn.jpush.a.a.e builds: five optional fields (1 int64, 2 bytes, 3 bytes, 4 int32, 5 bytes) with
 * their presence bits in fieldBits.
 */
package cn.jpush.a.a;

import com.google.protobuf.jpush.c;

public final class d {
    private static final d DEFAULT_INSTANCE = new d();

    /** Presence bitmask: 1 = field1, 2 = field2, 4 = field3, 8 = field4, 0x10 = field5. */
    int fieldBits;
    long field1;
    c field2 = c.a;
    c field3 = c.a;
    int field4;
    c field5 = c.a;

    private d() {
    }

    /** Made by e.b(), which then fills in the fields. */
    d(e builder) {
    }

    /** The default instance: nothing set. */
    public static d a() {
        return DEFAULT_INSTANCE;
    }

    /** newBuilder() */
    public static e n() {
        return e.create();
    }

    public boolean b() {
        return (fieldBits & 1) == 1;
    }

    public long d() {
        return field1;
    }

    public boolean e() {
        return (fieldBits & 2) == 2;
    }

    public c f() {
        return field2;
    }

    public boolean g() {
        return (fieldBits & 4) == 4;
    }

    public c h() {
        return field3;
    }

    public boolean i() {
        return (fieldBits & 8) == 8;
    }

    public int j() {
        return field4;
    }

    public boolean k() {
        return (fieldBits & 0x10) == 0x10;
    }

    public c l() {
        return field5;
    }

    /** isInitialized(): every field is optional. */
    public boolean m() {
        return true;
    }
}
