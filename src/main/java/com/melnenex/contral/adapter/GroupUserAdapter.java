/*
 * Lists group members with an avatar, name, position text and an action label. The label depends
 * on whether the member is the current user, a saved friend or neither. The constructor loads the
 * friend list from FileUtil once, and isFrient checks a row against that cached list by user key.
 * Clicking a label opens a one-to-one chat for a friend. For anyone else it opens the add-user
 * screen, and the same cached check runs again at click time.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.AddUserActivity;
import com.melnenex.contral.activity.GroupChatActivity;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ImageUtil;

import java.util.List;

public class GroupUserAdapter extends MyBaseAdapter<User> {

	/**
	 * Loaded once at construction and never reloaded, so later friend changes are not seen. It may
	 * be null, and then every member counts as a non-friend.
	 */
	private List<User> friends;

	public GroupUserAdapter(Context context) {
		super(context);
		// The storage key is the current user's key followed by "friends"; the stored object is
		// cast to a user list.
		friends = (List<User>) FileUtil.get(App.getCurrentUser().getUserkey() + "friends", context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		// Holder pattern: views are looked up once per inflated row, and recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_groupuser, null);
			hold = new HoldView(convertView);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		User user = list.get(position);
		if (user.getHeadicon() != null) {
			ImageUtil.getInstance().Round(hold.photo, user.getHeadicon(), 2);
		} else {
			// Setting the default explicitly also replaces any avatar left on a recycled row.
			hold.photo.setImageResource(R.drawable.defaulthead);
		}
		hold.name.setText(user.getUname());
		hold.intro.setText(user.getPosition());
		// The current user's own row hides the action, because comparing user keys marks it as
		// self.
		if (user.getUserkey().equals(App.getCurrentUser().getUserkey())) { // 是自己
			hold.add.setVisibility(View.GONE);
		} else {
			hold.add.setVisibility(View.VISIBLE);
			if (isFrient(position)) {
				hold.add.setText("发起聊天");
			} else {
				hold.add.setText("添加好友");
			}
		}
		// A new listener is bound on every call, so a recycled row acts on its new position and
		// not the one it was first built for.
		hold.add.setOnClickListener(new AddClickListener(position));
		return convertView;
	}

	/**
	 * Linear scan comparing user keys; it returns true on the first match, so duplicate friend
	 * entries are harmless.
	 */
	private boolean isFrient(int position) {
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				if (list.get(position).getUserkey().equals(friends.get(i).getUserkey())) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	private class HoldView {
		private ImageView photo;
		private TextView name, intro, add;

		public HoldView(View view) {
			photo = (ImageView) view.findViewById(R.id.item_groupuser_headimg);
			name = (TextView) view.findViewById(R.id.item_groupuser_name);
			intro = (TextView) view.findViewById(R.id.item_groupuser_int);
			add = (TextView) view.findViewById(R.id.item_groupuser_add);
		}

	}

	private class AddClickListener implements View.OnClickListener {

		private int position;

		public AddClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (isFrient(position)) {
				Intent intent = new Intent(context, GroupChatActivity.class);
				intent.putExtra("name", list.get(position).getUname());
				intent.putExtra("key", list.get(position).getUserkey());
				// Marks the chat as one-to-one rather than a group chat.
				intent.putExtra("isgroup", false);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, AddUserActivity.class);
				intent.putExtra("key", list.get(position).getUserkey());
				context.startActivity(intent);
			}
		}

	}

}
