/*
 * Lists four account options and opens the matching screen for each; the first option instead
 * starts a photo pick and crop. A finished crop is uploaded under a per-user key. When the upload
 * reports that key, the current user's head icon URL is set and the server is called, and a
 * successful response refreshes the list and shows a toast.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.adapter.MyAccountAdapter;
import com.melnenex.contral.base.PhotoCropActivity;
import com.melnenex.domain.CropInfo;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.handler.OnMultiUpImgHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.UploadTool;
import com.melnenex.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAccountActivity extends PhotoCropActivity {
	private TopBarView top;
	private ListView listView;
	private MyAccountAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountmanage);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.myaccount_top);
		listView = (ListView) findViewById(R.id.myaccount_listview);
		adapter = new MyAccountAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		initAdapter();

		top.setTit(R.string.accountmanage);

		// The crop result comes back through OnGetPic, which starts the upload.
		setOnCropListener(new OnGetPic());
	}

	private void initAdapter() {
		// The order matters: itemClickListener maps positions 0 to 3 to avatar change, rename,
		// company position update and password change.
		List<String> list = new ArrayList<String>();
		list.add("更换头像");
		list.add("重新命名");
		list.add("更新公司职位信息");
		list.add("密码修改");

		adapter.setList(list);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any position past 3 falls to default and does nothing.
			switch (position) {
			case 0:
				showImgDialog();
				break;
			case 1:
				openActivity(ReNameActivity.class);
				break;
			case 2:
				openActivity(UpUInfoActivity.class);
				break;
			case 3:
				openActivity(UpPwdActivity.class);
				break;
			default:
				break;
			}
		}
	};

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private class OnGetPic implements PhotoCropActivity.OnCropListener {

		public void cancel() {
		}

		public void fail(String message) {
		}

		/**
		 * The current time makes each key unique, for example
		 * user/<userkey>/headicon/<millis>.jpg. The single path and key are passed as parallel
		 * one-element lists.
		 */
		public void onFinishCrop(CropInfo cropInfo) {
			File file = cropInfo.getFile();
			String path = file.getAbsolutePath();
			ArrayList<String> imgPaths = new ArrayList<String>();
			ArrayList<String> imgKeys = new ArrayList<String>();
			imgPaths.add(path);
			imgKeys.add("user/" + App.getCurrentUser().getUserkey() + "/headicon/"
					+ System.currentTimeMillis() + ".jpg");
			UploadTool uploadTool = new UploadTool(imgPaths, imgKeys);
			uploadTool.setYuantu(true);
			uploadTool.setOnUpListener(new OnUpListener());
			uploadTool.doUpload();
		}

		public void onGetLast(String picurl) {
		}

		public void onPreCrop(CropInfo cropInfo) {
		}
	}

	private class OnUpListener extends OnMultiUpImgHandler {
		@Override
		public void onLoading(int inx, String key) {
			super.onLoading(inx, key);
			// The in-memory user gets the CDN URL before the server call, so the new URL is set
			// even if setHeadIcon then fails.
			App.getCurrentUser().setHeadicon("http://cdn.example/" + key);
			UserDao.getInstance().setHeadIcon(new OnBaseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<User> data = new JsonData<User>(response,
							User.class);
					if (data.val()) {
						// Redraws the list and confirms the update with a toast, but only when
						// data.val() is true.
						adapter.notifyDataSetChanged();
						Toast.makeText(MyAccountActivity.this, R.string.updatesuccess, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
