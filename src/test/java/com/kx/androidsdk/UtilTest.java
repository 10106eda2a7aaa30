/*
 * Unit tests pin down the SDK's MD5 signing, query and form string building, Base64 coding and
 * colon-separated date handling, so a change to any of them fails here.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/** J15 signing and encoding, J16 dates. */
public class UtilTest {
    private final Sdk sdk = Sdk.getInstance();

    @Test
    public void signsTheKeyThenTheValuesInKeyOrder() {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("b", "2");
        kv.put("a", "1");
        // The expected value is the well-known digest of abc, which fixes getMD5 to 32 lowercase
        // hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonMD5Util.getMD5("abc"));
        // The signed text is the key followed by the values in key order, 1 then 2, so it hashes
        // as the key plus 12.
        assertEquals(CommonMD5Util.getMD5("YOUR_SIGN_KEY12"), sdk.getMD5_ASC(kv));
        // The query form starts with a question mark and the POST form does not; both join pairs
        // with ampersands.
        assertEquals("?a=1&b=2", BaseSdk.paramBuilder(kv));
        assertEquals("a=1&b=2", BaseSdk.postParamBuilder(kv));
    }

    @Test
    public void base64RoundTripsAndSkipsCharactersOutsideTheAlphabet() {
        byte[] data = "签名 sign?".getBytes(StandardCharsets.UTF_8);
        String encoded = Base64Util.encode(data);
        assertEquals(Base64.getEncoder().encodeToString(data), encoded);
        assertArrayEquals(data, Base64Util.decode(encoded));
        // The space, the newline and é are skipped, which leaves aGk=, and that decodes to hi.
        assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), Base64Util.decode("a G\nk=é"));
    }

    @Test
    public void datesUseColonsAndNextDayGivesEpochSeconds() {
        Date date = sdk.strToDate("2024:01:31", "20:00:00");
        assertEquals(new GregorianCalendar(2024, 0, 31, 20, 0, 0).getTime(), date);
        // A date with dashes gives null rather than throwing.
        assertNull(sdk.strToDate("2024-01-31", "20:00:00"));
        // The day count is passed as a string; two days add 172800 seconds to the date's epoch
        // seconds.
        assertEquals(date.getTime() / 1000 + 2 * 86400, sdk.getNextDay("2024:01:31", "20:00:00", "2"));
        assertEquals("2024:01:31", sdk.dateToStr(date));
    }
}
