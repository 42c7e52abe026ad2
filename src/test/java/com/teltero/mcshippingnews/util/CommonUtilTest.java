/*
 * Checks the CommonUtil helpers for model-type labels, server timestamps, mobile numbers and video
 * durations by passing fixed inputs and comparing each result with the expected string or boolean.
 */
package com.teltero.mcshippingnews.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void modelTypeNamesFollowTheConstants() {
        assertEquals("新闻", CommonUtil.getModelTypeName(1));
        assertEquals("专栏", CommonUtil.getModelTypeName(2));
        assertEquals("视频", CommonUtil.getModelTypeName(3));
        // Type 0 matches none of the labelled types and is expected to give an empty string, not
        // null.
        assertEquals("", CommonUtil.getModelTypeName(0));
    }

    @Test
    public void serverTimestampsAreCutToDateOrMinute() {
        assertEquals("2017-03-01", CommonUtil.formatDate("2017-03-01 10:20:30"));
        assertEquals("2017-03-01 10:20", CommonUtil.formatDateTime("2017-03-01 10:20:30"));
        // A value with no time part is expected back unchanged from both formatters.
        assertEquals("2017-03-01", CommonUtil.formatDate("2017-03-01"));
        assertEquals("2017-03-01", CommonUtil.formatDateTime("2017-03-01"));
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOneThenThreeToNine() {
        assertTrue(CommonUtil.isMobile("13800000004"));
        assertFalse(CommonUtil.isMobile("1380000000"));
        assertFalse(CommonUtil.isMobile("138000000041"));
        // The second digit must be 3 to 9, so a number starting "12" is rejected although it has
        // eleven digits.
        assertFalse(CommonUtil.isMobile("12800000004"));
        assertFalse(CommonUtil.isMobile("1380000000a"));
        // A null number is expected to give false rather than throw.
        assertFalse(CommonUtil.isMobile(null));
    }

    @Test
    public void videoDurationIsMinutesSecondsOrHoursMinutesSeconds() {
        assertEquals("0:00", CommonUtil.formatVideoDuration(0));
        assertEquals("0:07", CommonUtil.formatVideoDuration(7));
        // 725 s is 12 min 5 s. From 3600 s an hours field is added, and minutes are then padded:
        // 7389 s is 2 h, 189 s left, so 3 min 9 s, giving "2:03:09".
        assertEquals("12:05", CommonUtil.formatVideoDuration(725));
        assertEquals("1:00:00", CommonUtil.formatVideoDuration(3600));
        assertEquals("2:03:09", CommonUtil.formatVideoDuration(7389));
    }
}
