/*
 * Checks that DateUtil.fromString reads back what toString writes, also accepts RFC 822 dates, and
 * rejects other text with IllegalArgumentException.
 */
package com.torrotro.xltype.serialization.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import static org.junit.Assert.*;

public class DateUtilTest {

    @Test
    public void readsWhatItWritesAndRfc822Dates() {
        // 15:46 at +02:00 is 13:46 UTC. isEqual compares instants, so a result returned in another
        // zone still passes.
        DateTime dateTime = new DateTime(2026, 12, 12, 15, 46, 12, 345, DateTimeZone.forOffsetHours(2));

        assertTrue(dateTime.isEqual(DateUtil.fromString(DateUtil.toString(dateTime))));
        assertTrue(new DateTime(2026, 12, 12, 13, 46, 0, DateTimeZone.UTC).isEqual(DateUtil.fromString("Sat, 12 Dec 2026 13:46 GMT")));
        assertThrows(IllegalArgumentException.class, () -> DateUtil.fromString("yesterday"));
    }
}
