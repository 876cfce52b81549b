/*
 * Null-safe test that is true only for a non-null string of length above zero; whitespace counts
 * as content.
 */
package com.pridalor.nativ.common.logging;

public class StringUtils {
    public static boolean isNotEmpty(String testString) {
        return (testString!=null && !testString.isEmpty());
    }
}
