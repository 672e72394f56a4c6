/*
 * Robolectric tests that call the DAOs and utility classes directly, checking parsed server
 * answers, the 5-second request time-out, level bounds, file persistence and fallback values for
 * bad input.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnenex.act.R;
import com.melnenex.domain.PlayerInfo;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.GroupDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.TypeDao;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.CateLevel0;
import com.melnenex.model.entity.CateLevel1;
import com.melnenex.model.entity.Group;
import com.melnenex.model.entity.User;
import com.melnenex.util.CastUtil;
import com.melnenex.util.FileUtil;
import com.melnenex.util.IntegralUtil;
import com.melnenex.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Public calls no screen makes and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallsAndRulesTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Host.serve();
		// The application context is used by the utilities that need resources or storage.
		context = RuntimeEnvironment.getApplication();
	}

	/** Each public call gets its parsed answer from the server. */
	@Test
	public void publicCallsAnswer() {
		List<CateLevel1> level1 = new JsonData<CateLevel1>(Host.answer(h -> TypeDao.getInstance().getLevelType(1, h)),
				CateLevel1.class).getList();
		assertEquals(5, level1.size());
		assertEquals("Java", level1.get(0).getCatename());
		assertEquals(Long.valueOf(1), level1.get(0).getParentid());

		List<CateLevel0> all = new JsonData<CateLevel0>(Host.answer(h -> TypeDao.getInstance().getAllType(h)),
				CateLevel0.class).getList();
		assertEquals(3, all.size());
		// getAllType nests three levels: each CateLevel0 holds level-1 categories, which hold
		// level-2 categories.
		assertEquals("Java基础", all.get(0).getLevel1().get(0).getLevel2().get(0).getCatename());

		JsonData<User> user = new JsonData<User>(Host.answer(h -> UserDao.getInstance().loginByid("qq1003", h)), User.class);
		assertTrue(user.val());
		assertEquals("u1003", user.getBean().getUserkey());
		assertEquals("王五", user.getBean().getUname());
		// An unknown id gets an answer whose val() is false, not an exception.
		assertFalse(new JsonData<User>(Host.answer(h -> UserDao.getInstance().loginByid("qq-none", h)), User.class).val());

		Group group = new JsonData<Group>(Host.answer(h -> GroupDao.getInstance().getGroupInfo("g3001", h)), Group.class)
				.getBean();
		assertEquals("Java学习群", group.getGname());
		assertEquals("u1001", group.getUserkey());
	}

	/** The 5-second time-out comes only for a request still unanswered, not after an answer. */
	@Test
	public void timeOutOnlyWithoutAnswer() {
		final int[] answers = new int[2];
		final int[] timeOuts = new int[2];
		// Holding the server lock keeps both requests unanswered while the clock moves.
		synchronized (Host.server()) {
			for (int i = 0; i < 2; i++) {
				final int n = i;
				TypeDao.getInstance().getAllType(new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						answers[n]++;
					}

					@Override
					public void onTimeOut() {
						timeOuts[n]++;
					}
				});
				if (i == 0) {
					// The first request is idled past 5 seconds (100 then 5500 ms), so its
					// time-out fires while no answer can arrive.
					Host.idle(100);
					Host.idle(5500);
					assertEquals(1, timeOuts[0]);
				}
			}
		}
		// Once the lock is released, both requests are answered, including the one that had
		// already timed out.
		Host.until(() -> answers[0] == 1 && answers[1] == 1);
		// Another 5.5 s shows that the answered second request never times out and the first does
		// not time out twice.
		Host.idle(5500);
		assertEquals(1, timeOuts[0]);
		assertEquals(0, timeOuts[1]);
	}

	/** Levels: the upper bound of each level is inclusive; 14 level names. */
	@Test
	public void integralLevelBounds() {
		IntegralUtil util = new IntegralUtil(context);
		String[] names = context.getResources().getStringArray(R.array.levelstrs);
		assertEquals(14, names.length);
		// Each bound is the top of one level: bounds[i] names level i and bounds[i] + 1 names
		// level i + 1; e.g. 100 gives names[0] and 101 gives names[1].
		int[] bounds = { 100, 200, 400, 800, 1200, 1600, 2000, 2500, 3000, 4000, 6000, 10000, 20000 };
		// Negative scores fall to level 0, the same as zero.
		assertEquals(0, util.getLevel(-5));
		assertEquals(0, util.getLevel(0));
		for (int i = 0; i < bounds.length; i++) {
			assertEquals(names[i], util.getLevelString(bounds[i]));
			assertEquals(names[i + 1], util.getLevelString(bounds[i] + 1));
		}
		// 13 is the last index of the 14 names, so there is no level above the one that starts
		// after 20000.
		assertEquals(13, util.getLevel(Integer.MAX_VALUE));
	}

	/** Saved objects read back by name, as copies; null clears; a new PlayerInfo reads the saved progress. */
	@Test
	public void fileUtilPersists() {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		FileUtil.save(list, "one", context);
		FileUtil.save(new ArrayList<String>(Collections.singletonList("c")), "two", context);
		Object read = FileUtil.get("one", context);
		assertEquals(list, read);
		// get returns a different object equal to the saved one, not the saved object itself.
		assertNotSame(list, read);
		// Reading through an activity's context finds what was saved through the application
		// context.
		assertEquals(Collections.singletonList("c"), FileUtil.get("two", Robolectric.setupActivity(android.app.Activity.class)));
		// Saving null clears the name, and a name never saved also reads as null.
		FileUtil.save(null, "one", context);
		assertNull(FileUtil.get("one", context));
		assertNull(FileUtil.get("never", context));

		// A second PlayerInfo reads the progress the first one saved, so it is persisted, not held
		// in the instance.
		new PlayerInfo(context).putInfo("9", 4200, 9000, context);
		assertEquals(4200, new PlayerInfo(context).getProgressById("9").getProgress());
		assertNull(new PlayerInfo(context).getProgressById("8"));
	}

	/** Bad input gives the fallback value, not an exception. */
	@Test
	public void castAndValidateFallbacks() {
		// A decimal string is not a long, so null comes back instead of an exception.
		assertNull(CastUtil.StrToLong("1.5"));
		assertFalse(ValidateUtil.isValid((String) null));
		// A blank string is invalid, while text with spaces around it is valid.
		assertFalse(ValidateUtil.isValid("  "));
		assertTrue(ValidateUtil.isValid(" a "));
		assertFalse(ValidateUtil.isValid((Object) null));
	}
}
