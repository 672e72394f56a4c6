/*
 * Loads images into views with the FinalBitmap and xUtils BitmapUtils loaders, sizes ImageViews by
 * width or screen ratio, and draws rounded-corner bitmaps. A shared placeholder bitmap is decoded
 * from resources when the class loads, so App.getContext must already work by then. init must run
 * before any display or Round call, since both loaders are static fields it sets. The Round
 * variants load a URI or take a resource or bitmap, optionally crop it to a top-left square with
 * getRec, derive a corner radius as a side divided by bl, and pass the result to getRound; URI
 * load failures fall back to a resource image.
 */
package com.melnenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.util.BigImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.melnenex.act.R;
import com.melnenex.config.App;

import net.tsz.afinal.FinalBitmap;

/**
 * 用于对位图进行的操作
 *
 */
public class ImageUtil {

	private static BitmapUtils bitmapUtils;
	/**
	 * Used as both the loading image and the failure image in display(View, String).
	 */
	private static Bitmap bm;
	private static FinalBitmap finalBitmap;
	
	static{
		bm = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.progress_pro);
	}
	
	private static class SingletonHolder{
		public static final ImageUtil instance = new ImageUtil();
	}
	
	private ImageUtil(){}
	
	public static final ImageUtil getInstance(){
		return SingletonHolder.instance;
	}
	
	/**
	 * 初始化绑定
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Replaced on every init call, whereas finalBitmap is created only once.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDiskCacheEnabled(true);
		if (finalBitmap == null) {
			finalBitmap = FinalBitmap.create(context);
			finalBitmap.configDiskCachePath(FileUtil.getSaveFilePath());//设置加载路径
		}
	}
	
	/**
	 * FianlBitmap的display
	 * 
	 * @param container
	 * @param uri
	 */
	public void display(View container, String uri){
		finalBitmap.display(container, uri,bm,bm);
	}
	
	/**
	 * FianlBitmap的display
	 * 
	 * @param container
	 * @param uri
	 * @param bad
	 * @param width
	 */
	public void display(ImageView container, String uri,Bitmap bad,Integer width){
		// Height is scaled from the drawable already in the container, so it must hold one; a
		// 200x100 drawable at width 400 gives h 200.
		int h = getZoomHeight(container, width);
		finalBitmap.display(container, uri,width,h ,bad,bad);
		// The view is then resized to width by h; its layout params must already exist.
		container.getLayoutParams().height = h;
		container.getLayoutParams().width = width;
	}
	/**
	 * 获取FianlBitmap
	 */
	public FinalBitmap getFinalBitmap(){
		return finalBitmap;
	}
	
	public BitmapUtils getBitmapUtils(){
		return bitmapUtils;
	}
	
	/**
	 * 设置ImageView宽高
	 * 
	 * @param imageView
	 * @param h
	 */
	public void setLayoutParam(ImageView imageView,int h){
		imageView.getLayoutParams().height = h;
		imageView.getLayoutParams().width = h;
	}
	
	/**
	 * 设置ImageView宽高
	 * 
	 * @param imageView
	 * @param r
	 * @param offset
	 */
	public void setWH(ImageView imageView,Double r,int offset){
		double h = ScreenUtil.getScreenWidth(App.getContext());
		h =h/r;
		// The offset is applied only when it leaves a positive size: screen width 1080 with r 3.0
		// gives 360, and an offset of -400 is skipped.
		if(offset+h >0 ){
			h = h + offset;
		}
		imageView.getLayoutParams().height = (int)h;
		// Both sides get the same value, so the view is square.
		imageView.getLayoutParams().width = (int)h;
	}

	/**
	 * 设置固定宽度时缩放高度
	 * 
	 * @param imageView
	 *            显示图片的imageView
	 * @param width
	 *            要显示的宽度，IamgeView可能有padding
	 * 
	 */
	public void setZoomWidth(ImageView imageView, int width) {
		double w = width;
		double oldw = imageView.getDrawable().getIntrinsicWidth();
		double oldh = imageView.getDrawable().getIntrinsicHeight();
		// Keeps the drawable's aspect ratio: 300x150 at width 600 gives height 300.
		double newh = oldh * (w / oldw);
		imageView.getLayoutParams().height = (int) newh;
		imageView.getLayoutParams().width = width;
	}

	/**
	 * 设置固定宽度时需要的高度
	 * 
	 * @param imageView
	 * @param width
	 * 
	 */
	public int getZoomHeight(ImageView imageView, int width) {
		double w = width;
		double oldw = imageView.getDrawable().getIntrinsicWidth();
		double oldh = imageView.getDrawable().getIntrinsicHeight();
		double newh = oldh * (w / oldw);
		// Same formula as setZoomWidth without touching the view; the int cast truncates toward
		// zero.
		return (int) newh;
	}

	
	/**
	 * 为imageView设置固定宽高图片
	 * 
	 * @param imageView
	 * @param url
	 * @param resId
	 *            url为空时显示的图片
	 * @param width
	 * @param height
	 */
	public void displayImage(ImageView imageView, String url, int resId,
			int width, int height) {
		if (imageView != null) {
			// For any resId of zero or more, the previous image is cleared first.
			if (resId >= 0) {
				imageView.getBackground();
				imageView.setImageDrawable(null);
			}
			// A null or empty url shows the resId resource instead of loading anything.
			if (url == null || url.equals("")) {
				imageView.setImageResource(resId);
			} else {
				finalBitmap.display(imageView, url,width, height);
			}
		}

	}

	
	/**
	 * 显示资源图片
	 * 
	 * @param container
	 * @param resId
	 */
	public void display(ImageView container, Integer resId) {
		container.setImageResource(resId);
	}
	
	/**
	 * bitmapUtil方式的圆角(没有切修边)
	 * 
	 * @param container
	 * @param uri
	 */
	public void Round(View container, String uri,final int bl) {
		// When ValidateUtil.isValid rejects the uri, nothing is loaded and the view keeps its
		// content.
		if(ValidateUtil.isValid(uri)){
			bitmapUtils.display(container, uri, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String url, Bitmap loaded, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
						ImageView iv = (ImageView) view;
						int h;
						// The radius comes from the shorter side divided by bl: 300x200 with bl 4
						// gives 50; a result of 1 or less becomes 1.
						if(loaded.getWidth() > loaded.getHeight()){
							h = loaded.getHeight();
						}else{
							 h = loaded.getWidth();
						}
						h = h / bl;
						if(h>1){
							iv.setImageBitmap(getRound(loaded,h));
						}else {
							iv.setImageBitmap(getRound(loaded,1));
						}
				}
				
				@Override
				public void onLoadFailed(View view, String url, Drawable drawable) {
					ImageView iv = (ImageView) view;
					// Falls back to the placeholder resource, rounded with the same bl.
					Round(iv, R.drawable.progress_pro, bl);
				}
			});
		}
	}
	
	/**
	 * bitmapUtil方式的圆角(有切修边)
	 * 
	 * @param container
	 * @param uri
	 */
	public void Round(View container, String uri,final int bl,final int nopic) {
		if(ValidateUtil.isValid(uri)){
			bitmapUtils.display(container, uri, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String url, Bitmap loaded, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// Crops to the top-left square first, so the height equals the side used for
					// the radius.
					Bitmap bitmap = getRec(loaded);
					ImageView iv = (ImageView) view;
					Double h = (double)bitmap.getHeight() ;
					h = h / bl;
					if(h>1){
						iv.setImageBitmap(getRound(bitmap,h.intValue()));
					}else {
						iv.setImageBitmap(getRound(bitmap,1));
					}
				}
				
				@Override
				public void onLoadFailed(View view, String url, Drawable drawable) {
					ImageView iv = (ImageView) view;
					// On failure the caller's nopic resource is shown instead of the placeholder.
					Round(iv, nopic, bl);
				}
			});
		}
	}
	
	/**
	 * bitmapUtil方式的圆角(isRec时切修边)
	 * 
	 * @param container
	 * @param uri
	 */
	public void Round(View container, String uri,final int bl,final boolean isRec) {
		if(ValidateUtil.isValid(uri)){
			bitmapUtils.display(container, uri, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String url, Bitmap loaded, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// Without isRec the radius uses the height even when the width is shorter.
					if(isRec){
						loaded = getRec(loaded);
					}
					ImageView iv = (ImageView) view;
					Double h = (double)loaded.getHeight() ;
					h = h / bl;
					if(h>1){
						iv.setImageBitmap(getRound(loaded,h.intValue()));
					}else {
						iv.setImageBitmap(getRound(loaded,1));
					}
				}
				
				@Override
				public void onLoadFailed(View view, String url, Drawable drawable) {
					ImageView iv = (ImageView) view;
					Round(iv, R.drawable.progress_pro, bl);
				}
			});
		}
	}

	/**
	 * 整个位图的圆角
	 * 
	 * @param container
	 * @param resId
	 */
	public void Round(ImageView container, Integer resId,int bl) {
		Bitmap bmp = BigImage.readBitMap(App.getContext(), resId);
		// Same radius rule as the URI variants: height divided by bl, at least 1.
		Double h = (double)bmp.getHeight() ;
		h = h / bl;
		if(h>1){
			container.setImageBitmap(getRound(bmp,h.intValue()));
		}else {
			container.setImageBitmap(getRound(bmp,1));
		}
	}

	/**
	 * 整个圆角
	 * 
	 * @param container
	 * @param bmp
	 * @param bl
	 */
	public void Round(ImageView container, Bitmap bmp,int bl) {
		Double h = (double)bmp.getHeight() ;
		h = h / bl;
		if(h>1){
			container.setImageBitmap(getRound(bmp,h.intValue()));
		}else {
			container.setImageBitmap(getRound(bmp,1));
		}
	}
	
	/**
	 * 从左上角裁剪为方形
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap getRec(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int rs;
		if (w > h) {
			rs = h;
		} else {
			rs = w;
		}
		// Keeps the top-left rs by rs region: a 400x300 bitmap gives a 300x300 crop of columns 0
		// to 299.
		return Bitmap.createBitmap(bitmap, 0, 0, rs, rs, null, false);

	}

	/**
	 * 圆角图片
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	private Bitmap getRound(Bitmap bitmap, int pixels) {
		Bitmap output;
		int height;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			height = bitmap.getHeight();
		} else {
			height = bitmap.getWidth();
		}
		// The output is always square with the shorter side, so a non-square input keeps only its
		// top-left square.
		output = Bitmap.createBitmap(height,height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, height, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws an opaque rounded rectangle as the mask; only its alpha matters for the next step.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the mask was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
}
