/*
 * Checks DateUtil.timeStamp2Date under a pinned default zone: the input counts seconds since the
 * epoch, and null, empty text or the text "null" give an empty string.
 */
package com.misavik.shopkeeper.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

public class DateUtilTest {
	private TimeZone saved;

	@Before
	public void setUp() {
		// The expected wall-clock text depends on the default zone, so the zone is pinned for the
		// test and tearDown restores the saved one.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void timestampIsInSecondsAndAbsentOneGivesEmptyText() {
		assertEquals("2016-08-01 12:30:05", DateUtil.timeStamp2Date("1470025805", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("", DateUtil.timeStamp2Date(null, "yyyy-MM-dd"));
		assertEquals("", DateUtil.timeStamp2Date("", "yyyy-MM-dd"));
		assertEquals("", DateUtil.timeStamp2Date("null", "yyyy-MM-dd"));
	}
}
