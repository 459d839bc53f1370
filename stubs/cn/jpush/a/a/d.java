/*
 * Stand-in for a message record of the JPush SDK (cn.jpush.a.a.d), the message that the builder
 * cn.jpush.a.a.e builds: five optional fields (1 int64, 2 bytes, 3 bytes, 4 int32, 5 bytes) with
 * their presence bits in b.
 */
package cn.jpush.a.a;

import com.google.protobuf.jpush.c;

public final class d {
    private static final d DEFAULT_INSTANCE = new d();

    /** Presence bitmask: 1 = c_2, 2 = d, 4 = e_2, 8 = f, 0x10 = g. */
    int b;
    long c_2;
    c d = c.a;
    c e_2 = c.a;
    int f;
    c g = c.a;

    private d() {
    }

    /** Made by e.b(), which then fills in the fields. */
    d(e builder, byte unused) {
    }

    /** The default instance: nothing set. */
    public static d a() {
        return DEFAULT_INSTANCE;
    }

    /** newBuilder() */
    public static e n() {
        return e.access$3200();
    }

    public boolean b() {
        return (b & 1) == 1;
    }

    public long d() {
        return c_2;
    }

    public boolean e() {
        return (b & 2) == 2;
    }

    public c f() {
        return d;
    }

    public boolean g() {
        return (b & 4) == 4;
    }

    public c h() {
        return e_2;
    }

    public boolean i() {
        return (b & 8) == 8;
    }

    public int j() {
        return f;
    }

    public boolean k() {
        return (b & 0x10) == 0x10;
    }

    public c l() {
        return g;
    }

    /** isInitialized(): every field is optional. */
    public boolean m() {
        return true;
    }
}
