/*
 * Swipeable row that works like SwipeDownView and differs only in the layout it inflates, passed
 * through the protected constructor.
 */
package com.melnenex.widget;

import android.content.Context;

import com.melnenex.act.R;

/**
 * 可左滑展开的列表行（已完成的下载）：滑动同 SwipeDownView，按钮区用 myfavorite_merge 布局
 */
public class SwipeFavorView extends SwipeDownView {

	public SwipeFavorView(Context context) {
		super(context, R.layout.myfavorite_merge);
	}
}
