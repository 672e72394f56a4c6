// Stand-in for the afinal library's FinalBitmap (net.tsz.afinal): loads through the xUtils stand-in.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Shows an image from a URL or file path in a view: the image of an ImageView, the background of
 * any other view. Loading happens off the main thread; downloads are cached on disk.
 */
public class FinalBitmap {
	private final Context context;
	private BitmapUtils loader;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
		loader = new BitmapUtils(this.context);
	}

	/**
	 * Makes a new instance on every call, unlike afinal, whose create hands back one shared
	 * instance.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		loader = new BitmapUtils(context, path);
		return this;
	}

	public void display(View view, String uri, Bitmap loadingBitmap, Bitmap failBitmap) {
		display(view, uri, 0, 0, loadingBitmap, failBitmap);
	}

	public void display(View view, String uri, int width, int height) {
		display(view, uri, width, height, null, null);
	}

	/**
	 * Shows loadingBitmap until the image arrives (scaled down to fit width x height when both are
	 * given), or failBitmap if it cannot be loaded. A null bitmap leaves the view as it is.
	 */
	public void display(View view, String uri, final int width, final int height,
			Bitmap loadingBitmap, final Bitmap failBitmap) {
		if (loadingBitmap != null)
			show(view, loadingBitmap);
		loader.display(view, uri, new BitmapLoadCallBack<View>() {
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				float scale = width > 0 && height > 0 ? Math.min((float) width / bitmap.getWidth(),
						(float) height / bitmap.getHeight()) : 1;
				if (scale < 1)
					bitmap = Bitmap.createScaledBitmap(bitmap,
							Math.max(1, (int) (bitmap.getWidth() * scale)),
							Math.max(1, (int) (bitmap.getHeight() * scale)), true);
				show(container, bitmap);
			}

			public void onLoadFailed(View container, String uri, Drawable drawable) {
				if (failBitmap != null)
					show(container, failBitmap);
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
	}
}
