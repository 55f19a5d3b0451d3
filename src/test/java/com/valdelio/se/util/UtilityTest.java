package com.valdelio.se.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void splitKeepsOrDropsEmptyPartsAndTakesLongSeparators() {
		assertNull(Utility.split(null, ",", true));
		assertNull(Utility.split("", ",", true));
		assertArrayEquals(new String[] { "a", "b" }, Utility.split("a,,b,", ",", false));
		assertArrayEquals(new String[] { "a", "", "b", "" }, Utility.split("a,,b,", ",", true));
		assertArrayEquals(new String[] { "", "1.0", "http://h:8/u.apk" }, Utility.split("<>1.0<>http://h:8/u.apk", "<>", true));
		assertArrayEquals(new String[] { "x" }, Utility.split("x", "<>", false));
	}

	@Test
	public void md5JoinsPartsAndIsNullForNothing() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utility.getMD5("ab", "c"));
		assertEquals(Utility.getMD5("abc"), Utility.getMD5("a", "", "bc"));
		assertNull(Utility.getMD5());
		assertNull(Utility.getMD5("", ""));
	}
}
