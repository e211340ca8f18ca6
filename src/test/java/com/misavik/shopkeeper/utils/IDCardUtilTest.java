/*
 * Checks IDCardUtil: isMobileNO returns "YES" for an 11-digit number starting with 1 and other
 * text otherwise, and isIdCard accepts 18-character numbers with a matching check character in
 * either letter case and 15-digit numbers.
 */
package com.misavik.shopkeeper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardUtilTest {

	@Test
	public void mobileNumberIsYesOrTheMessageToShow() {
		assertEquals("YES", IDCardUtil.isMobileNO("13812345678"));
		assertNotEquals("YES", IDCardUtil.isMobileNO("1381234567"));
		assertNotEquals("YES", IDCardUtil.isMobileNO("23812345678"));
		assertNotEquals("YES", IDCardUtil.isMobileNO("1381234567a"));
	}

	@Test
	public void idCardNeedsItsCheckCodeAndARealBirthDate() {
		assertTrue(IDCardUtil.isIdCard("11010519491231002X"));
		assertTrue(IDCardUtil.isIdCard("11010519491231002x"));
		assertFalse(IDCardUtil.isIdCard("110105194912310021"));
		// The birth-date part here reads 1949-02-30, a day that does not exist.
		assertFalse(IDCardUtil.isIdCard("110105194902300028"));
		assertTrue(IDCardUtil.isIdCard("110105491231002"));
		// In this 15-digit form the date digits are 491331, which gives month 13.
		assertFalse(IDCardUtil.isIdCard("110105491331002"));
		assertFalse(IDCardUtil.isIdCard("11010519491231"));
	}
}
