/*
 * Lays out keywords as clickable TextViews, one per horizontal row, each with a random size,
 * colour and x position and an entry animation. feedKeyword collects the words into a list without
 * duplicates. go2Show either places them at once or, if the view has no size yet, sets pending so
 * that onSizeChanged posts the placement once a size is known. Each show replaces all children and
 * shuffles the order again.
 */
package com.melnenex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 关键词云：把关键词作为可点击的TextView散布在控件内。
 * 用法：rubKeywords() 清空待显示的词，feedKeyword() 逐个添加，go2Show() 显示。
 */
public class KeywordsFlow extends FrameLayout {

	/**
	 * One colour is picked at random from this list for each word.
	 */
	private static final int[] COLORS = { 0xff008ed8, 0xffff7800, 0xff4caf50, 0xffe91e63, Color.DKGRAY };

	private List<String> keywords = new ArrayList<String>();
	private OnClickListener itemClickListener;
	private Random random = new Random();
	private int animType;
	// 已调用go2Show，但控件还没有尺寸，等布局后再摆放
	private boolean pending;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context) {
		super(context);
	}

	/**
	 * 添加一个待显示的关键词，重复的词只保留一个
	 */
	public void feedKeyword(String keyword) {
		// Null is skipped and a repeated word keeps its first place in the list.
		if (keyword != null && !keywords.contains(keyword))
			keywords.add(keyword);
	}

	/**
	 * 清空待显示的关键词
	 */
	public void rubKeywords() {
		keywords.clear();
	}

	/**
	 * 用已添加的关键词替换当前显示的词
	 * @param animType 1 渐显，2 由小变大，其他 由大变小
	 */
	public void go2Show(int animType) {
		this.animType = animType;
		// A zero size means no layout has happened yet, so rows could not be computed.
		if (getWidth() == 0 || getHeight() == 0) {
			pending = true;
			return;
		}
		show();
	}

	/**
	 * 每个关键词点击时回调，回调的View是被点的TextView
	 */
	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a pending show is run here; a size change on its own does not move words already
		// shown.
		if (pending && w > 0 && h > 0) {
			// Children are added after this layout pass, not during it.
			post(new Runnable() {

				@Override
				public void run() {
					show();
				}
			});
		}
	}

	private void show() {
		// Cleared first, so a later size change does not show the words again.
		pending = false;
		removeAllViews();
		int n = keywords.size();
		if (n == 0)
			return;
		// Shuffling a copy leaves the fed order unchanged for the next show.
		List<String> words = new ArrayList<String>(keywords);
		Collections.shuffle(words, random);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Each word gets an equal share of the content height; e.g. 300 px for 6 words gives 50 px
		// rows.
		int rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / n;
		// One word per row, at a random x that keeps the word inside the width.
		for (int i = 0; i < n; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(words.get(i));
			// nextInt(9) gives 0 to 8, so sizes run from 14 to 22 sp.
			tv.setTextSize(14 + random.nextInt(9));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setSingleLine(true);
			tv.setOnClickListener(itemClickListener);
			// Measuring before adding gives the word's size, which is needed to keep it inside the
			// width and to centre it in its row.
			tv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Math.max(1, ...) keeps nextInt's bound positive when the word is as wide as the
			// content; e.g. width 400 and word 150 gives an offset of 0 to 249.
			lp.leftMargin = getPaddingLeft() + random.nextInt(Math.max(1, width - tv.getMeasuredWidth()));
			// Centres the word in its row; a word taller than the row starts at the row's top.
			lp.topMargin = getPaddingTop() + rowHeight * i
					+ Math.max(0, rowHeight - tv.getMeasuredHeight()) / 2;
			addView(tv, lp);
			tv.startAnimation(newAnimation(animType));
		}
	}

	/**
	 * Type 1 fades in, type 2 grows from 30% size, any other type shrinks from 180%, scaling about
	 * the view's centre over 400 ms.
	 */
	private Animation newAnimation(int type) {
		Animation anim;
		if (type == 1) {
			anim = new AlphaAnimation(0f, 1f);
		} else {
			float from = type == 2 ? 0.3f : 1.8f;
			anim = new ScaleAnimation(from, 1f, from, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		anim.setDuration(400);
		return anim;
	}
}
