/*
 * Searches courses by keyword and switches one screen area between a floating keyword cloud
 * (KeywordsFlow) and a list of results. Suggested keywords load from CourseDao into the keyWords
 * array, and taps on the cloud are ignored until they arrive. A search can start from the editor
 * action, a tapped keyword or a keyword intent extra, and every path goes through searchCourse,
 * whose results replace the CourseAdapter list. The text watcher keeps the two views in step with
 * the edit box: empty text shows the cloud, anything else the list.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.CourseAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.Course;
import com.melnenex.view.TopBarView;
import com.melnenex.widget.KeywordsFlow;

import java.util.List;
import java.util.Random;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class SearchActivity extends BaseActivity {
	private TopBarView top;
	private EditText search;
	private ListView listView;
	private KeywordsFlow flow;
	private CourseAdapter adapter;
	/**
	 * Suggestions from the server; null until getKeyWords succeeds, and the click listener does
	 * nothing while it is null.
	 */
	private String keyWords[];
	/**
	 * Switches the cloud's go2Show argument between 2 and 4 on successive taps; it starts false,
	 * so the first tap uses 2 and the next uses 4.
	 */
	private boolean isFresh;
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SearchActivity.this, CourseActivity.class);
			intent.putExtra("courseid", adapter.getItem(position).getCourseid());
			startActivity(intent);
		}
	};
	private TextWatcher watcher = new TextWatcher() {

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
			// Whitespace-only text counts as empty, so clearing the box brings the cloud back.
			if (s.toString().trim().equals("")) {
				flow.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				flow.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	};

	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String keyword = search.getText().toString().trim();
			searchCourse(keyword);
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			return false;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (keyWords != null) {
				// A tap on the cloud itself reshuffles it: old keywords are cleared, ten new
				// random picks are fed in and the soft keyboard is hidden.
				if (v == flow) {
					if (isFresh) {
						flow.rubKeywords();
						feedKeywordsFlow(flow, keyWords);
						flow.go2Show(4);
						isFresh = false;
						hideSoftInput(v.getWindowToken());
					} else {
						flow.rubKeywords();
						feedKeywordsFlow(flow, keyWords);
						flow.go2Show(2);
						isFresh = true;
						hideSoftInput(v.getWindowToken());
					}

				}
				// A tapped keyword view puts its text in the box, which through the watcher also
				// shows the list, and then searches for it.
				if (v instanceof TextView) {
					String keyword = ((TextView) v).getText().toString();
					search.setText(keyword);
					searchCourse(keyword);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();

	}

	private void init() {
		top = (TopBarView) findViewById(R.id.search_top);
		search = (EditText) findViewById(R.id.search_edit);
		listView = (ListView) findViewById(R.id.search_list);
		flow = (KeywordsFlow) findViewById(R.id.search_flow);

		flow.setOnClickListener(clickListener);
		// The same listener gets both background taps and keyword taps and tells them apart by the
		// view it is passed.
		flow.setOnItemClickListener(clickListener);
		top.setTit(R.string.searchcourse);
		search.addTextChangedListener(watcher);
		search.setOnEditorActionListener(editorActionListener);

		adapter = new CourseAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// An optional keyword extra starts a search at once; without it the cloud is shown.
		String keyword = null;
		keyword = getIntent().getStringExtra("keyword");
		flow.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		if (keyword != null) {
			search.setText(keyword);
			searchCourse(keyword);
		}

		// Suggestions are requested after any initial search; their arrival only refills the
		// cloud.
		getKeyWords();
	}

	private void searchCourse(String keyword) {
		// The views switch before the request returns, so the list shows even while it is still
		// empty. A response whose val() is false leaves the earlier results in place.
		flow.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		CourseDao.getInstance().searchCourse(keyword, new OnBaseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Course> data = new JsonData<Course>(response,
						Course.class);
				if (data.val()) {
					List<Course> courses = data.getList();
					adapter.setList(courses);
				}
			}
		});
	}

	private void getKeyWords() {
		CourseDao.getInstance().getKeyWords(new OnBaseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<String> data = new JsonData<String>(response,
						String.class);
				if (data.val()) {
					List<String> keywords = data.getList();
					// The keywords are stored before feeding, so later reshuffles reuse the same
					// set.
					setKeyWords(keywords);
					feedKeywordsFlow(flow, keyWords);
					flow.go2Show(1);
				}
			}
		});
	}

	private void setKeyWords(List<String> list) {
		keyWords = new String[list.size()];
		for (int i = 0; i < keyWords.length; i++) {
			keyWords[i] = list.get(i);
		}
	}

	private void hideSoftInput(IBinder token) {
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		// Ten picks are drawn with replacement, so repeats are possible; for example, three
		// keywords give ten picks from indices 0 to 2. The arr.length > 0 test skips the loop for
		// an empty array, where nextInt(0) would throw.
		for (int i = 0; i < 10 && arr.length > 0; i++) {
			int ran = random.nextInt(arr.length);
			keywordsFlow.feedKeyword(arr[ran]);
		}
	}
}
