/*
 * Checks the local stores beneath contacts and chat, and the initials the contact list sorts by,
 * with no server involved. The first test switches App.setUser between two accounts while writing
 * talk and invitation rows. It then checks that each account sees only its own rows, with one row
 * per peer and the newest first, and that user rows are shared and replaced by key. The second
 * test runs CharacterParser.getFirstLetter over pinyin, Latin and other input.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnenex.config.App;
import com.melnenex.db.InvataManage;
import com.melnenex.db.TalkManage;
import com.melnenex.db.UserManage;
import com.melnenex.model.entity.Invatation;
import com.melnenex.model.entity.Talk;
import com.melnenex.model.entity.User;
import com.melnenex.util.CharacterParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under contacts and chat: local talk, invitation and user rows (users are shared by
 * all accounts), and the initials the contact list sorts by.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	@Test
	public void talksAndInvitationsAreKeptPerLoggedInUserAndUsersOnce() {
		Context app = RuntimeEnvironment.getApplication();
		TalkManage talks = new TalkManage(app);
		InvataManage invitations = new InvataManage(app);
		User a = user("ra", "A"), b = user("rb", "B");

		App.setUser(a);
		talks.insertOrUpdate(new Talk("k1", "Kim", null, "first", "1400000000001"));
		talks.insertOrUpdate(new Talk("k2", "Lee", null, "other", "1400000000002"));
		// A second write for k1 under the same account replaces the first, so two rows remain and
		// k1 holds "second".
		talks.insertOrUpdate(new Talk("k1", "Kim", null, "second", "1400000000003"));
		invitations.add(new Invatation("k1", null, "Kim", "hi", "请求加您为好友"));
		// Adding the same invitation twice still leaves one row, and the update after it changes
		// that row's state.
		invitations.add(new Invatation("k1", null, "Kim", "hi", "请求加您为好友"));
		Invatation answered = invitations.getInvatation("k1");
		answered.setRight("已同意");
		invitations.update(answered);

		// After switching, the first account's rows are hidden: the second account sees only its
		// own single k1 talk and no invitations.
		App.setUser(b);
		talks.insertOrUpdate(new Talk("k1", "Kim", null, "to b", "1400000000004"));
		talks.insertOrUpdate(new Talk("k1", "Kim", null, "to b again", "1400000000005"));
		assertEquals(1, talks.getList().size());
		assertTrue(invitations.getInvatations().isEmpty());

		App.setUser(a);
		List<Talk> list = talks.getList();
		assertEquals(2, list.size());
		// Rows come newest first: k1 updated at ...003 before k2 at ...002.
		assertEquals("second", list.get(0).getContent());
		assertEquals("other", list.get(1).getContent());
		List<Invatation> ins = invitations.getInvatations();
		assertEquals(1, ins.size());
		assertEquals("已同意", ins.get(0).getRight());

		UserManage users = new UserManage(app);
		// Users have no owner account, so the second write for k1 just replaces the name.
		users.insertOrUpdate(user("k1", "Kim"));
		users.insertOrUpdate(user("k1", "Kimi"));
		assertEquals("Kimi", users.get("k1").getUname());
	}

	@Test
	public void initialsAreLatinLettersPinyinInitialsOrHash() {
		String names = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座张李王";
		// Paired by index with the characters above, so the two strings must stay the same length.
		String initials = "ABCDEFGHJKLMNOPQRSTWXYZZZLW";
		for (int i = 0; i < names.length(); i++) {
			assertEquals(names.substring(i, i + 1), initials.substring(i, i + 1),
					CharacterParser.getInstance().getFirstLetter(names.charAt(i) + "三"));
		}
		assertEquals("A", CharacterParser.getInstance().getFirstLetter("anna"));
		assertEquals("Z", CharacterParser.getInstance().getFirstLetter("Zoe"));
		// Digits, symbols, the empty string and null all fall back to "#".
		for (String other : new String[] { "1x", "★", "", null }) {
			assertEquals("#", CharacterParser.getInstance().getFirstLetter(other));
		}
	}

	private static User user(String key, String name) {
		User user = new User();
		user.setUserkey(key);
		user.setUname(name);
		return user;
	}
}
