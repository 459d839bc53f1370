/*
 * Builds and parses a five-field message of type d: setters record values and mark bits in
 * fieldBits, c(input, registry) fills the same fields from a tagged stream, and b() copies every
 * value into a new d along with those bits. a() does the same but throws when the result's m()
 * check fails. clone(), c() and d() all go through f(), which builds a snapshot and merges it into
 * a fresh builder, so later setter calls on either builder leave the other's fields alone.
 */
package cn.jpush.a.a;

public final class e extends com.google.protobuf.jpush.i {
    /**
     * Presence bitmask: 1=field1, 2=field2, 4=field3, 8=field4, 0x10=field5.
     */
    private int fieldBits;
    private long field1;
    private int field4;
    /**
     * Fields 2, 3 and 5 start at the static c.a rather than null, and their setters throw
     * NullPointerException on null input.
     */
    private com.google.protobuf.jpush.c field2 = com.google.protobuf.jpush.c.a;
    private com.google.protobuf.jpush.c field3 = com.google.protobuf.jpush.c.a;
    private com.google.protobuf.jpush.c field5 = com.google.protobuf.jpush.c.a;

    e() {}

    // Reads tagged fields until the end tag or an unknown field that cannot be skipped.
    private e c(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry) {
        while (true) {
            // Each tag packs field number and wire type as number << 3 | type, so 8 is field 1 as
            // a varint, 18 is field 2 length-delimited, 32 is field 4 varint and 42 is field 5
            // length-delimited; 0 marks the end of input.
            int tag = input.a();
            switch (tag) {
                case 0:
                    break;
                case 8:
                    this.fieldBits |= 1;
                    field1 = input.b();
                    continue;
                case 18:
                    this.fieldBits |= 2;
                    field2 = input.d();
                    continue;
                case 26:
                    this.fieldBits |= 4;
                    field3 = input.d();
                    continue;
                case 32:
                    this.fieldBits |= 8;
                    field4 = input.c();
                    continue;
                case 42:
                    this.fieldBits |= 0x10;
                    field5 = input.d();
                    continue;
                default:
                    // When input.b(tag) returns false the loop stops and the partly filled builder
                    // is returned, keeping every field read so far.
                    if (!input.b(tag)) {
                        break;
                    }
                    continue;
            }
            return this;
        }
    }

    static e create() {
        // A fresh builder has every bit clear, numeric fields at 0 and the three c fields at c.a.
        return new e();
    }

    private e f() {
        return new e().a(b());
    }

    public final d a() {
        d message = b();
        // b() never calls m(), so only this entry point throws com.google.protobuf.jpush.m for a
        // message that fails the check.
        if (!message.m()) {
            throw new com.google.protobuf.jpush.m();
        }
        return message;
    }

    public final e a(int value) {
        fieldBits |= 8;
        field4 = value;
        return this;
    }

    public final e a(long value) {
        fieldBits |= 1;
        this.field1 = value;
        return this;
    }

    public final e a(d other) {
        // Merging the instance returned by d.a() changes nothing; otherwise each field whose
        // presence accessor on other returns true is written through its setter, which sets the
        // bit here too, and absent fields keep this builder's values.
        if (other != d.a()) {
            if (other.b()) {
                a(other.d());
            }
            if (other.e()) {
                a(other.f());
            }
            if (other.g()) {
                b(other.h());
            }
            if (other.i()) {
                a(other.j());
            }
            if (other.k()) {
                c(other.l());
            }
        }
        return this;
    }

    public final e a(com.google.protobuf.jpush.c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        fieldBits |= 2;
        this.field2 = value;
        return this;
    }

    @Override
    public final com.google.protobuf.jpush.b a(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry) {
        // Both parse overrides fill this builder in place and return it, so fields the stream
        // never mentions keep their earlier values.
        return c(input, registry);
    }

    public final d b() {
        // All five values are always copied, but only the set bits are carried over. For example,
        // with fieldBits = 2|8, presentBits becomes 10.
        int presentBits = 1;
        d message = new d(this);
        int setBits = this.fieldBits;
        // presentBits starts at 1 and is zeroed when bit 1 is unset, so it ends up mirroring
        // fieldBits; fieldBits = 0x11 gives presentBits 1 and then allBits 0x11.
        if ((setBits & 1) != 1) {
            presentBits = 0;
        }
        message.field1 = field1;
        if ((setBits & 2) == 2) {
            presentBits |= 2;
        }
        message.field2 = field2;
        if ((setBits & 4) == 4) {
            presentBits |= 4;
        }
        message.field3 = field3;
        if ((setBits & 8) == 8) {
            presentBits |= 8;
        }
        message.field4 = field4;
        // Bit 0x10 is added last, in the same expression that yields the final mask stored on the
        // message.
        int allBits = (setBits & 0x10) == 16 ? presentBits | 0x10 : presentBits;
        message.field5 = field5;
        message.fieldBits = allBits;
        return message;
    }

    public final e b(com.google.protobuf.jpush.c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        fieldBits |= 4;
        this.field3 = value;
        return this;
    }

    @Override
    public final com.google.protobuf.jpush.l b(com.google.protobuf.jpush.d input, com.google.protobuf.jpush.g registry) {
        return c(input, registry);
    }

    public final e c(com.google.protobuf.jpush.c value) {
        if (value == null) {
            throw new NullPointerException();
        }
        fieldBits |= 0x10;
        this.field5 = value;
        return this;
    }

    @Override
    public final com.google.protobuf.jpush.i c() {
        return f();
    }

    @Override
    public final Object clone() {
        return f();
    }

    @Override
    public final com.google.protobuf.jpush.b d() {
        return f();
    }
}
