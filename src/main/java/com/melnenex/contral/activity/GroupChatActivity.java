/*
 * One chat screen for a user or a group, chosen by the "isgroup" and "key" extras. The
 * conversation comes from EMChatManager by key. Text, picture and voice messages are sent through
 * ChatUtil, then refresh redraws ChatAdapter and scrolls to the last message. The receiver listens
 * for MainActivity.NEWMESSAGE plus the key only between onResume and onPause. The two voice URL
 * lists are loaded from FileUtil by key-based names in onCreate, shared with the adapter and
 * written back in onDestroy. Voice is recorded to an AMR file while the talk button is held.
 */
package com.melnenex.contral.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.ChatAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.db.UserManage;
import com.melnenex.model.entity.User;
import com.melnenex.util.ChatUtil;
import com.melnenex.util.FileUtil;
import com.melnenex.util.SmileUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Chat with one user or in one group (extras "isgroup", "name", "key"): text with emoticons,
 * voice recorded while the talk button is held, and pictures from the gallery or the camera.
 */
public class GroupChatActivity extends BaseActivity {

	/**
	 * The chat on screen, finished by MainActivity when the account logs off.
	 */
	public static GroupChatActivity activity;

	/**
	 * Request codes that tell onActivityResult whether the picture came from the gallery or the
	 * camera.
	 */
	private static final int PICK_IMG = 1;
	private static final int TAKE_PIC = 2;

	/**
	 * Chooses the group or user screen for chat_uinfo and is passed to every ChatUtil send.
	 */
	private boolean isgroup;
	/**
	 * The user or group key; it is also the conversation id, the broadcast action suffix and the
	 * prefix of the saved voice list names.
	 */
	private String key;
	private EMConversation conversation;
	private ChatAdapter adapter;
	/**
	 * Voice URLs seen and voices not yet played, kept per conversation for ChatAdapter.
	 */
	private ArrayList<String> voiceUrl, needPlayUrl;

	private ListView listView;
	private EditText edit;
	private View talk, keyboard, presstalk, send, addLayout, recordLayout;
	private TextView recordHint;
	private GridView smileGrid;

	private MediaRecorder recorder;
	/**
	 * voiceFile is new for each recording; picFile is set before the camera opens and read back in
	 * onActivityResult.
	 */
	private File voiceFile, picFile;
	/**
	 * The elapsedRealtime value when recording started, used to compute the clip length in
	 * seconds.
	 */
	private long startTime;

	/**
	 * A new message of this conversation arrived (rebroadcast by MainActivity).
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the unread count because the message is shown on screen straight away.
			conversation.resetUnreadMsgCount();
			refresh();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_back:
				finish();
				break;
			case R.id.chat_uinfo:
				Bundle bundle = new Bundle();
				if (isgroup) {
					bundle.putString("groupkey", key);
					openActivity(GroupUserActivity.class, bundle);
				} else {
					bundle.putString("user", key);
					openActivity(UserInfoActivity.class, bundle);
				}
				break;
			case R.id.chat_talk:
				showTalk(true);
				break;
			case R.id.chat_keyboard:
				showTalk(false);
				break;
			case R.id.chat_biaoqing:
				// The emoticon grid and the add panel are exclusive: opening one hides the other.
				addLayout.setVisibility(View.GONE);
				toggle(smileGrid);
				break;
			case R.id.chat_add:
				smileGrid.setVisibility(View.GONE);
				toggle(addLayout);
				break;
			case R.id.chat_send:
				String content = edit.getText().toString();
				// Blank or whitespace-only text is not sent, but accepted text is sent as typed,
				// without trimming.
				if (content.trim().length() > 0) {
					ChatUtil.getInstance().sendText(key, conversation, content, isgroup);
					edit.setText("");
					refresh();
				}
				break;
			case R.id.chat_add_img:
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMG);
				break;
			case R.id.chat_add_takepic:
				// The camera writes the full image to picFile through EXTRA_OUTPUT, so
				// onActivityResult uses picFile and not the returned intent.
				picFile = new File(FileUtil.getSaveFilePath(), "pic_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
				startActivityForResult(intent, TAKE_PIC);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Records while the button is held; releasing above the button cancels.
	 */
	private View.OnTouchListener talkListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true claims the gesture, so the following MOVE and UP events reach
				// this listener.
				startRecord();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Y is relative to the button, so a negative value means the finger is above its
				// top edge.
				if (event.getY() < 0) {
					recordHint.setText(R.string.release_to_cancel);
				} else {
					recordHint.setText(R.string.move_up_to_cancel);
				}
				return true;
			case MotionEvent.ACTION_UP:
				stopRecord(event.getY() < 0);
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A system cancel of the gesture always discards the clip.
				stopRecord(true);
				return true;
			default:
				return false;
			}
		}
	};

	private AdapterView.OnItemClickListener smileListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Grid positions start at 0 and codes at 1, so position 0 inserts codeOf(1) at the
			// cursor.
			edit.getText().insert(edit.getSelectionStart(),
					SmileUtils.getSmiledText(GroupChatActivity.this, SmileUtils.codeOf(position + 1)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activity = this;
		isgroup = getIntent().getBooleanExtra("isgroup", false);
		key = getIntent().getStringExtra("key");
		// The same key names the conversation for both single and group chats.
		conversation = EMChatManager.getInstance().getConversation(key);
		// ChatUtil records one-to-one talks from the cached peer, so the peer must be cached
		if (!isgroup) {
			UserManage userManage = new UserManage(this);
			if (userManage.get(key) == null) {
				User user = new User();
				user.setUserkey(key);
				user.setUname(getIntent().getStringExtra("name"));
				userManage.add(user);
			}
		}
		// ChatAdapter marks received voices newer than initTime as unplayed
		if (FileUtil.get("initTime", this) == null) {
			FileUtil.save(new Timestamp(System.currentTimeMillis()), "initTime", this);
		}
		// Each conversation has its own lists, e.g. key "abc" reads "abcvoiceurl" and
		// "abcneedplay"; a missing file gives an empty list.
		voiceUrl = load(key + "voiceurl");
		needPlayUrl = load(key + "needplay");
		init();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> load(String name) {
		// FileUtil returns the stored object untyped, hence the unchecked cast.
		ArrayList<String> list = (ArrayList<String>) FileUtil.get(name, this);
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}

	private void init() {
		((TextView) findViewById(R.id.chat_tit)).setText(getIntent().getStringExtra("name"));
		TextView uinfo = (TextView) findViewById(R.id.chat_uinfo);
		if (isgroup) {
			uinfo.setText("成员");
		} else {
			uinfo.setText("资料");
		}
		listView = (ListView) findViewById(R.id.chat_listview);
		edit = (EditText) findViewById(R.id.chat_edit);
		talk = findViewById(R.id.chat_talk);
		keyboard = findViewById(R.id.chat_keyboard);
		presstalk = findViewById(R.id.chat_presstalk);
		send = findViewById(R.id.chat_send);
		addLayout = findViewById(R.id.chat_add_layout);
		recordLayout = findViewById(R.id.recording_container);
		recordHint = (TextView) findViewById(R.id.recording_hint);
		smileGrid = (GridView) findViewById(R.id.chat_biaoqinglay);

		findViewById(R.id.chat_back).setOnClickListener(clickListener);
		uinfo.setOnClickListener(clickListener);
		talk.setOnClickListener(clickListener);
		keyboard.setOnClickListener(clickListener);
		findViewById(R.id.chat_biaoqing).setOnClickListener(clickListener);
		findViewById(R.id.chat_add).setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
		findViewById(R.id.chat_add_img).setOnClickListener(clickListener);
		findViewById(R.id.chat_add_takepic).setOnClickListener(clickListener);
		presstalk.setOnTouchListener(talkListener);
		smileGrid.setAdapter(new SmileAdapter());
		smileGrid.setOnItemClickListener(smileListener);

		// The adapter gets the same list objects, so changes it makes are what onDestroy saves.
		adapter = new ChatAdapter(this, key, voiceUrl, needPlayUrl);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Broadcasts sent while paused are not received; the unread reset and refresh below catch
		// up on return.
		registerReceiver(receiver, new IntentFilter(MainActivity.NEWMESSAGE + key));
		conversation.resetUnreadMsgCount();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saved only when the screen is destroyed, under the same names onCreate loads.
		FileUtil.save(voiceUrl, key + "voiceurl", this);
		FileUtil.save(needPlayUrl, key + "needplay", this);
		// A newer chat screen may already have replaced the static reference, so only a reference
		// to this instance is cleared.
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or photo sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == PICK_IMG && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The URI path is a fallback when the DATA query returns no row.
			path = uri.getPath();
			Cursor c = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		} else if (requestCode == TAKE_PIC && picFile != null) {
			path = picFile.getAbsolutePath();
		}
		if (path != null) {
			addLayout.setVisibility(View.GONE);
			ChatUtil.getInstance().sendImg(key, path, conversation, isgroup);
			refresh();
		}
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// Scrolls to the last row; with an empty list this asks for position -1.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void toggle(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the input row between the press-to-talk button and the text field.
	 */
	private void showTalk(boolean voice) {
		if (voice) {
			talk.setVisibility(View.GONE);
			keyboard.setVisibility(View.VISIBLE);
			presstalk.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
		} else {
			talk.setVisibility(View.VISIBLE);
			keyboard.setVisibility(View.GONE);
			presstalk.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			send.setVisibility(View.VISIBLE);
		}
	}

	private void startRecord() {
		// Named voice_millis.amr in the save directory, matching the AMR_NB format set below.
		voiceFile = new File(FileUtil.getSaveFilePath(), "voice_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			showShortToast(R.string.recoding_fail);
			return;
		}
		// Set only after start succeeded, so the length is measured from real recording.
		startTime = SystemClock.elapsedRealtime();
		recordHint.setText(R.string.move_up_to_cancel);
		recordLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the clip unless cancelled or shorter than a second.
	 */
	private void stopRecord(boolean cancel) {
		// Null when recording never started or failed, e.g. the UP that follows a failed start.
		if (recorder == null) {
			return;
		}
		recordLayout.setVisibility(View.GONE);
		// Truncated to whole seconds: 1.8 s gives 1 and is sent, 0.9 s gives 0 and is too short.
		int len = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			len = 0;
		}
		recorder.release();
		recorder = null;
		if (cancel) {
			voiceFile.delete();
		} else if (len < 1) {
			voiceFile.delete();
			showShortToast(R.string.The_recording_time_is_too_short);
		} else {
			ChatUtil.getInstance().sendVoice(key, voiceFile.getAbsolutePath(), len, conversation, isgroup);
			refresh();
		}
	}

	/**
	 * The emoticon images ee_1 to ee_35.
	 */
	private class SmileAdapter extends BaseAdapter {
		/**
		 * The grid shows every entry of SmileUtils.IMGS, in order.
		 */
		private int[] imgs = SmileUtils.IMGS;

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// Reuses the recycled ImageView when the grid passes one.
			if (convertView == null) {
				image = new ImageView(GroupChatActivity.this);
			} else {
				image = (ImageView) convertView;
			}
			image.setImageResource(imgs[position]);
			return image;
		}
	}
}
