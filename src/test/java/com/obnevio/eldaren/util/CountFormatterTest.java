/*
 * Checks CountFormatter.formatCount: counts below 10000 print as plain digits, and larger counts
 * print divided by 10000 with one decimal and a "w" suffix, capped at 99.9 with a "+".
 */
package com.obnevio.eldaren.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class CountFormatterTest {

    @Test
    public void countsFromTenThousandShowInTensOfThousandsWithACap() {
        Locale saved = Locale.getDefault();
        // The US locale makes the decimal separator a dot, and the finally block puts back the
        // saved default so later tests in the same JVM are unaffected.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("9999", CountFormatter.formatCount(9999));
            assertEquals("1.0w", CountFormatter.formatCount(10000));
            assertEquals("1.2w", CountFormatter.formatCount(12345));
            // 12500 / 10000 = 1.25 prints as 1.3, so an exact half rounds up.
            assertEquals("1.3w", CountFormatter.formatCount(12500));
            assertEquals("99.9w", CountFormatter.formatCount(999000));
            // 999001 / 10000 is just over 99.9, so it still prints 99.9 but gains the plus.
            assertEquals("99.9w+", CountFormatter.formatCount(999001));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
