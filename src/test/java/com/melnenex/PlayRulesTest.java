package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnenex.domain.NeedPlayItem;
import com.melnenex.domain.NeedPlayList;
import com.melnenex.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of unread voice order, kept play positions and time spans. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	/**
	 * Unread voices stay in row order as ChatAdapter binds them (replace, else add); a rebound
	 * row moves to its new place without a second entry; find goes by URL.
	 */
	@Test
	public void unreadVoicesKeepRowOrder() {
		NeedPlayList list = new NeedPlayList();
		for (int position : new int[] { 5, 2, 8, 2 }) {
			if (!list.replace(null, null, position, "v" + position)) {
				list.add(null, null, position, "v" + position);
			}
		}
		assertEquals("[v2, v5, v8]", urls(list));
		assertTrue(list.replace(null, null, 9, "v2"));
		assertEquals("[v5, v8, v2]", urls(list));
		assertEquals(9, list.find("v2").getPosition());
		assertNull(list.find("v7"));
	}

	/** Watched spans (study records) and times ago, at their bounds. */
	@Test
	public void timeSpans() {
		DateUtil d = DateUtil.getInstance();
		assertEquals("观看不足一分钟", d.getTimeDis(1000, 60999));
		assertEquals("1分0秒", d.getTimeDis(0, 60000));
		assertEquals("2分5秒", d.getTimeDis(0, 125000));
		assertEquals("1小时0分", d.getTimeDis(0, 3600000));
		assertEquals("23小时59分", d.getTimeDis(0, 86399999));
		assertEquals("", d.getTimeDis(0, 86400000));
		long now = System.currentTimeMillis(), minute = 60000, day = 1440 * minute;
		assertEquals("刚刚", d.getTimeDis(now + minute));
		assertEquals("5分钟前", d.getTimeDis(now - 5 * minute - 1000));
		assertEquals("2小时前", d.getTimeDis(now - 150 * minute));
		assertEquals("1天前", d.getTimeDis(now - 25 * 60 * minute));
		assertEquals("2月前", d.getTimeDis(now - 61 * day));
		assertEquals("1年前", d.getTimeDis(now - 361 * day));
		assertEquals("", d.getTime("soon"));
	}

	private static String urls(NeedPlayList list) {
		List<String> urls = new ArrayList<String>();
		for (NeedPlayItem item : list.getNeedPlayItems()) {
			urls.add(item.getPlayUrl());
		}
		return urls.toString();
	}
}
