/*
 * Lists downloaded favorites in rows that slide open to reveal a delete button. At most one row is
 * tracked as open. Opening another row shrinks the previous one, and the main menu is disabled
 * while a row is open and enabled again when it closes. Deleting removes the file and its download
 * record, then animates the row's height to zero. Only after the animation does it drop the item
 * and refresh. The item list is the caller's own list, so removals also show up there.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.melnenex.act.R;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.domain.SwipeFavorItem;
import com.melnenex.service.DownloadService;
import com.melnenex.util.DownloadManager;
import com.melnenex.util.ImageUtil;
import com.melnenex.widget.SwipeFavorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwipeDoneAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The row that is currently slid open, or null; it is compared against the sliding view so
	 * only one row stays open.
	 */
	private SwipeFavorView mLastSlideViewWithStatusOn;
	private MainActivity mainActivity;

	/**
	 * The empty list is replaced by the constructor's argument; the caller's list is kept by
	 * reference.
	 */
	private List<SwipeFavorItem> swipeItems = new ArrayList<SwipeFavorItem>();

	public SwipeDoneAdapter(Context context, List<SwipeFavorItem> swipeItems, MainActivity mainActivity) {
		mInflater = LayoutInflater.from(context);
		this.swipeItems = swipeItems;
		this.context = context;
		this.mainActivity = mainActivity;

		// Obtained through the application context.
		downloadmanager = DownloadService.getDownloadManager(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return swipeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return swipeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row built here is a SwipeFavorView, so a recycled convertView can be cast
		// directly.
		SwipeFavorView slideView = (SwipeFavorView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.myfavorite_item, null);
			slideView = new SwipeFavorView(context);
			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);
			// Attached only when a row is created. It works on the view argument, so it stays
			// correct after the row is recycled.
			slideView.setOnSlideListener(new SwipeFavorView.OnSlideListener() {

				@Override
				public void onSlide(View view, int status) {
					// A different row moved while another was open: the old one is shrunk and
					// forgotten, and the menu is enabled again.
					if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
						mainActivity.enableMenu(true);
						mLastSlideViewWithStatusOn.shrink();
						mLastSlideViewWithStatusOn = null;
					} else {
						if (mLastSlideViewWithStatusOn != null) {
						}
					}
					// 2: slid open, 0: closed
					if (status == SwipeFavorView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeFavorView) view;
						mainActivity.enableMenu(false);
					}
					if (status == SwipeFavorView.SLIDE_STATUS_OFF) {
						mainActivity.enableMenu(true);
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		SwipeFavorItem item = swipeItems.get(position);
		// Links the item to its current row view, so the delete handler can shrink and collapse
		// it; this link is refreshed every time a row is bound.
		item.setSwipeView(slideView);

		ImageUtil.getInstance().display(holder.icon, item.getIconRes());
		holder.title.setText(item.getTitle());
		holder.msg.setText(item.getMsg());
		holder.time.setText(item.getTime());
		// Carries the bound position to delItem, which reads it back from the tag on click.
		holder.deleteBtn.setTag(position);
		holder.deleteBtn.setOnClickListener(new delItem());
		return slideView;
	}

	/**
	 * Closes the open row, if any, and enables the menu again, for callers outside the list.
	 */
	public void shrinkIt() {
		if (mLastSlideViewWithStatusOn != null) {
			mainActivity.enableMenu(true);
			mLastSlideViewWithStatusOn.shrink();
		}
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public ImageView deleteBtn;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			time = (TextView) view.findViewById(R.id.time);
			deleteBtn = (ImageView) view.findViewById(R.id.delimg);
		}
	}

	private void adapterRefresh() {
		notifyDataSetChanged();
	};

	/**
	 * Shrinks the view's height linearly from its measured height to 0 over 600 ms, then calls the
	 * listener. For example, with 200 px and interpolatedTime 0.25 the height is 200 − (int)(50) =
	 * 150.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the final frame the height is set to exactly 0 instead of relying on the
				// rounded formula.
				if (interpolatedTime == 1) {
					v.getLayoutParams().height = 0;
					v.requestLayout();
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(600);
		v.startAnimation(anim);
	}

	/**
	 * Maps file paths to download records and removes them.
	 */
	private DownloadManager downloadmanager;

	private class delItem implements View.OnClickListener {

		/**
		 * 收藏夹中删除文件并删除收藏，更新视图
		 */
		@Override
		public void onClick(View v) {

			// The index is the position as of the row's last binding.
			final int inx = (Integer) v.getTag();
			SwipeFavorItem sitem = swipeItems.get(inx);
			// The open row is closed before any file work, so it is closed even when nothing is
			// deleted.
			sitem.getSwipeView().shrink();

			String path = swipeItems.get(inx).getPath();
			// The download record is removed and the row collapsed when the file was deleted or is
			// already gone. Otherwise nothing changes.
			if (deleteFile(path) || !new File(path).exists()) {
				int iinx = downloadmanager.getDinx(path);
				try {
					// If this throws a DbException, the collapse is never started. The item stays
					// in the list and only the stack trace is printed.
					downloadmanager.removeDownload(iinx);
					collapse(sitem.getSwipeView(), new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The item is removed only after the animation ends, so the collapsing
							// view still matches its position until then; by the item itself, as
							// another delete may have moved it.
							swipeItems.remove(sitem);
							mainActivity.enableMenu(true);
							adapterRefresh();
						}
					});
				} catch (DbException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the path is an existing regular file and deleting it succeeds;
	 * directories and missing paths give false.
	 */
	private boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}
}
