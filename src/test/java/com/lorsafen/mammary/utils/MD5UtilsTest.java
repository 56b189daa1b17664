/*
 * Checks that MD5Utils.getSign gives the expected digest of token, time and body, and that
 * changing only the time or only the body changes it.
 */
package com.lorsafen.mammary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MD5UtilsTest {

    @Test
    public void signCoversTokenTimeAndBody() {
        // md5("tok1700000000{\"a\":1}")
        assertEquals("d803f1ef3e059171a82a0b8fa07159c7", MD5Utils.getSign("tok", 1700000000L, "{\"a\":1}"));
        assertNotEquals(MD5Utils.getSign("tok", 1700000000L, "{\"a\":1}"), MD5Utils.getSign("tok", 1700000001L, "{\"a\":1}"));
        assertNotEquals(MD5Utils.getSign("tok", 1700000000L, "{\"a\":1}"), MD5Utils.getSign("tok", 1700000000L, "{\"a\":2}"));
    }
}
