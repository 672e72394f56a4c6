/*
 * A feedback screen. It shows a hotline number that dials when tapped, and two text boxes, one for
 * the feedback and one for a contact, each with a live character counter. commit joins the trimmed
 * feedback and, when present, the contact into one reply on the Umeng default conversation, clears
 * both boxes and syncs. A toast appears once the reply is reported sent.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.view.TopBarView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

//问题反馈
public class WywtActivity extends BaseActivity {
	private TopBarView top;
	private TextView phone, lxzs, fkzs;
	private EditText fk, lx;
	private Button commit;
	private String phoneNum = "400-0000-000";
	private Conversation conversation;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wywt_call:
				call();
				break;
			case R.id.wywt_commit:
				commit();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wywt);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.wywt_top);
		phone = (TextView) findViewById(R.id.wywt_call);
		lxzs = (TextView) findViewById(R.id.wywt_lxzs);
		fkzs = (TextView) findViewById(R.id.wywt_fkzs);
		fk = (EditText) findViewById(R.id.wywt_fk);
		lx = (EditText) findViewById(R.id.wywt_lx);
		commit = (Button) findViewById(R.id.wywt_commit);
		top.setTit(R.string.wywt);
		// The same phoneNum is shown here and dialled by call, so changing it changes both.
		phone.setText(phoneNum);
		fk.addTextChangedListener(new MyTextWatcher(fk));
		lx.addTextChangedListener(new MyTextWatcher(lx));

		phone.setOnClickListener(clickListener);
		commit.setOnClickListener(clickListener);

		// 友盟反馈
		conversation = new FeedbackAgent(this).getDefaultConversation();
	}

	private void call() {
		// ACTION_CALL dials directly instead of opening the dialer, and it needs the CALL_PHONE
		// permission.
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		startActivity(call);
	}

	private void commit() {
		// The contact, when given, goes with the feedback.
		String contact = lx.getText().toString().trim();
		// Example: feedback "slow" and contact "abc" give "slow", a newline, the lxfs label, a
		// full-width colon and then "abc". An empty contact leaves just "slow".
		conversation.addUserReply(fk.getText().toString().trim()
				+ (contact.length() > 0 ? "\n" + getString(R.string.lxfs) + "：" + contact : ""));
		// The boxes are cleared right after the reply is added, before sync reports anything.
		fk.setText("");
		lx.setText("");
		conversation.sync(new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replies) {
				showShortToast("反馈信息已发送");
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replies) {
			}
		});
	}

	private class MyTextWatcher implements TextWatcher {
		/**
		 * Tells the watcher which box changed, since one watcher class serves both.
		 */
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if (view == fk) {
				// The counters show the current length against 500 and 70. They only display the
				// count; nothing here limits input.
				fkzs.setText("(" + text.length() + "/500)");
			} else if (view == lx) {
				lxzs.setText("(" + text.length() + "/70)");
			}
		}
	}
}
