/*
 * Tests building and parsing one push message record, and the list parsers in DataParser, against
 * the local backend. Record tests encode protobuf fields into bytes, run them through parse(), and
 * read the built record d back. In d, b/e/g/i/k report whether fields 1 to 5 are present, and
 * d/f/h/j/l return their values. Parser tests fetch JSON from BaseDataService and check what
 * DataParser turns it into.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import bean.Park;
import cn.jpush.a.a.d;
import cn.jpush.a.a.e;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.jpush.c;
import com.google.protobuf.jpush.g;
import data.BaseDataService;
import data.Data;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.Host;

/** The push library's message record (built by cn.jpush.a.a.e) and DataParser. */
@RunWith(RobolectricTestRunner.class)
public class PushRecordAndParserTest {

    /**
     * Lets each test write its own fields in a lambda that may throw IOException.
     */
    private interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    @Before
    public void setUp() {
        // Resets the backend's seed data before every test, so one test's changes cannot leak into
        // the next.
        Host.startBackend();
        Host.grantAll();
    }

    private static c bytes(String s) {
        return new c(ByteString.copyFromUtf8(s));
    }

    private static e parse(Fields fields) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(buf);
        fields.write(out);
        // CodedOutputStream buffers its writes, so without this flush the byte array could be
        // empty or cut short.
        out.flush();
        // The result is cast to e, so parse hands back the builder and callers call a() on it to
        // get the record.
        return (e) d.n().a(new com.google.protobuf.jpush.d(CodedInputStream.newInstance(buf.toByteArray())),
                new g(ExtensionRegistryLite.getEmptyRegistry()));
    }

    @Test
    public void parsedRecordBuildsWithItsFieldsAndCloneKeepsThem() throws IOException {
        e builder = parse(out -> {
            out.writeInt64(1, 1234567890123L);
            out.writeBytes(2, ByteString.copyFromUtf8("alias"));
            out.writeInt32(4, 7);
            out.writeBytes(5, ByteString.copyFromUtf8("msg"));
        });
        // The builder and its clone must build the same record. Fields 1, 2, 4 and 5 are present,
        // while field 3 is absent and keeps c.a, its initial value in d.
        for (d r : new d[] {builder.a(), ((e) builder.clone()).a()}) {
            assertTrue(r.b());
            assertEquals(1234567890123L, r.d());
            assertTrue(r.e());
            assertEquals(bytes("alias"), r.f());
            assertFalse(r.g());
            assertEquals(c.a, r.h());
            assertTrue(r.i());
            assertEquals(7, r.j());
            assertTrue(r.k());
            assertEquals(bytes("msg"), r.l());
        }
        // The clone must be a separate object, not the builder itself.
        assertNotSame(builder, builder.clone());
    }

    @Test
    public void mergeCopiesOnlyTheFieldsTheOtherRecordHas() {
        e builder = d.n().a(5L).b(bytes("keep"));
        // The builder starts with field1=5 and field3="keep". Merging a record with field4=9 and
        // field5="new" adds those two fields. Merging d.a(), which has nothing set, changes
        // nothing. Field 2 was never set by either record, so it stays absent.
        d merged = builder.a(d.n().a(9).c(bytes("new")).a()).a(d.a()).a();
        assertEquals(5L, merged.d());
        assertEquals(bytes("keep"), merged.h());
        assertTrue(merged.i());
        assertEquals(9, merged.j());
        assertEquals(bytes("new"), merged.l());
        assertFalse(merged.e());
    }

    @Test
    public void bytesSettersRefuseNull() {
        e builder = d.n();
        // Each bytes setter must throw on null. After the failed calls, fields 2, 3 and 5 must
        // still be absent.
        assertThrows(NullPointerException.class, () -> builder.a((c) null));
        assertThrows(NullPointerException.class, () -> builder.b((c) null));
        assertThrows(NullPointerException.class, () -> builder.c((c) null));
        d r = builder.a();
        assertFalse(r.e() || r.g() || r.k());
    }

    @Test
    public void unknownFieldsAreSkipped() throws IOException {
        d r = parse(out -> {
            out.writeInt64(1, 42L);
            // Fields 6, 7 and 9 are not among the record's five. They use varint, length-delimited
            // and fixed64 wire types, so the parser must skip each kind and still read field 3
            // written after them.
            out.writeInt32(6, 99);
            out.writeString(7, "extra");
            out.writeFixed64(9, 5L);
            out.writeBytes(3, ByteString.copyFromUtf8("tag"));
        }).a();
        assertEquals(42L, r.d());
        assertEquals(bytes("tag"), r.h());
        assertFalse(r.e() || r.i() || r.k());
    }

    @Test
    public void listParsersReturnTheServerEntries() throws Exception {
        // Expected names, counts and amounts come from the backend's fresh seed data.
        assertEquals("10元优惠券", DataParser.getshops(BaseDataService.getshop("10", "1")).get(0).getName());
        assertEquals(5, DataParser.getshops(BaseDataService.getshop("10", "1")).size());
        assertEquals(100.0, DataParser.parserBalanceData(BaseDataService.getBalanceData("1", "1", "10"))
                .get(0).getMoney(), 0);
        JSONObject types = BaseDataService.getCarJson("110100");
        assertEquals("小面包车", DataParser.getCityCarType(types).get(0).getName());
        assertEquals(4, DataParser.getCityCarNum(types));
        assertEquals(4, DataParser.parserCarTypeMoneyByCityId(BaseDataService.getCarTypeMoney("110100")).size());
        List<Park> parks = DataParser.getParkInfo(
                BaseDataService.getParkData("key", 39.9042f, 116.4074f, 1, 5000, 1, 0));
        assertEquals(4, parks.size());
        assertEquals("天安门东停车场", parks.get(0).getName());
    }

    @Test
    public void getUserInfoStoresTheUserInData() throws Exception {
        // Data is cleared first, so the assertions can only pass if this parse stored the user.
        Data.setUserInfo(null);
        DataParser.getUserInfo(BaseDataService.getUserInfo("2", "13800000000"));
        assertEquals("1", Data.getUserInfo().getUserId());
        assertEquals("李师傅", Data.getUserInfo().getUserName());
        assertEquals(500.5, Data.getUserInfo().getBalance(), 0);
    }

    @Test
    public void missingListKeyGivesAnEmptyList() throws Exception {
        // The test expects the seed data to hold no car types or prices for this city id, so the
        // list key is missing from the reply.
        JSONObject noTypes = BaseDataService.getCarJson("440300");
        assertTrue(DataParser.getCityCarType(noTypes).isEmpty());
        assertEquals(0, DataParser.getCityCarNum(noTypes));
        assertTrue(DataParser.parserCarTypeMoneyByCityId(BaseDataService.getCarTypeMoney("440300")).isEmpty());
        assertTrue(DataParser.getParkInfo(BaseDataService.getParkData("", 39.9f, 116.4f, 1, 5000, 1, 0)).isEmpty());
        // A reply with only a code and no list key at all.
        JSONObject plain = new JSONObject().put("code", 101);
        assertTrue(DataParser.getshops(plain).isEmpty());
        assertTrue(DataParser.parserBalanceData(plain).isEmpty());
    }

    @Test
    public void entriesBeforeAFailingElementAreKept() throws Exception {
        // The rows are a full object, then null, then an object lacking carTypeName. Each parser
        // must return exactly one entry: the row before the failing element is kept, and parsing
        // stops there.
        JSONArray rows = new JSONArray().put(new JSONObject().put("name", "A").put("carTypeName", "A"))
                .put((Object) null).put(new JSONObject().put("name", "B"));
        // The same rows go under both "results" and "result", so each parser finds its list
        // whichever key it reads.
        JSONObject reply = new JSONObject().put("results", rows).put("result", rows);
        List<Function<JSONObject, List<?>>> parsers = List.of(DataParser::getshops, DataParser::getCityCarType,
                DataParser::parserBalanceData, DataParser::parserCarTypeMoneyByCityId, DataParser::getParkInfo);
        for (Function<JSONObject, List<?>> parser : parsers) {
            assertEquals(1, parser.apply(reply).size());
        }
        assertEquals("A", DataParser.getParkInfo(reply).get(0).getName());
    }
}
