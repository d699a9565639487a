/*
 * Checks the two formatters the ad screens use: the relative "time ago" text for a date and the
 * short form of large counts. Each case is built from the current time minus a fixed offset.
 */
package com.welbezo.apps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

/** The rules behind the dates and counts the ad screens show. */
public class ConfigurationsTest extends AppTest {

    /**
     * Formats a date millis milliseconds in the past; the cases add one extra second so the offset
     * sits just past each unit's boundary, e.g. 61_000 ms is just over one minute.
     */
    static String ago(long millis) {
        return Configurations.timeAgoSinceDate(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void timeAgoAndLargeNumbersReadAsTheScreensShowThem() {
        assertEquals("just now", ago(30_000));
        assertEquals("1 minute ago", ago(61_000));
        assertEquals("5 minutes ago", ago(5 * 60_000 + 1_000));
        assertEquals("2 hours ago", ago(2 * 3_600_000 + 1_000));
        assertEquals("3 days ago", ago(3 * 86_400_000L + 1_000));
        assertEquals("2 years ago", ago(2 * 31_536_000_000L + 1_000));

        // Below 1000 the number is kept as is; 1200 becomes 1.2K and 3_400_000 becomes 3.4M.
        assertEquals("999", Configurations.roundLargeNumber(999));
        assertEquals("1.2K", Configurations.roundLargeNumber(1200));
        assertEquals("3.4M", Configurations.roundLargeNumber(3_400_000));
    }
}
