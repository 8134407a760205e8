/*
 * Unit checks of two Tools helpers: needUpdate, given the current and then the server's version,
 * and isMobileNO, given a phone number.
 */
package com.garnovo.yqp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ToolsTest {

    @Test
    public void needUpdateComparesVersionsPartByPartAsNumbers() {
        // 1.0.10 beats 1.0.9 as numbers, though as text it sorts first. A missing part acts as 0,
        // so 1.2 against 1.2.1 needs an update, while 1.2.0 against 1.2 does not.
        assertTrue(Tools.needUpdate("1.0.9", "1.0.10"));
        assertFalse(Tools.needUpdate("1.0.10", "1.0.9"));
        assertFalse(Tools.needUpdate("1.2.0", "1.2.0"));
        assertTrue(Tools.needUpdate("1.2", "1.2.1"));
        assertFalse(Tools.needUpdate("1.2.0", "1.2"));
        assertFalse(Tools.needUpdate("2.0", "1.9.9"));
        // no version from the server: the splash goes on to the main page
        assertFalse(Tools.needUpdate("1.0.0", null));
    }

    @Test
    public void isMobileNOTakesElevenDigitsFrom13To19() {
        assertTrue(Tools.isMobileNO("13960000001"));
        assertTrue(Tools.isMobileNO("19912345678"));
        // A second digit of 2, ten or twelve digits, a letter and null are each refused.
        assertFalse(Tools.isMobileNO("12960000001"));
        assertFalse(Tools.isMobileNO("1396000000"));
        assertFalse(Tools.isMobileNO("139600000012"));
        assertFalse(Tools.isMobileNO("1396000000a"));
        assertFalse(Tools.isMobileNO(null));
    }
}
