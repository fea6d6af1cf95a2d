/*
 * Image view that shows a bitmap loaded in the background from a link, with optional rounded
 * corners. setUrl cancels an earlier pending load, shows a bundled avatar or a placeholder, and
 * asks BackgroundImageLoader for the image. Bitmaps from setImageResource and from finished loads
 * pass through setBitmapOnEDT, which rounds them if enabled and sets them on the UI thread.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenmerix.wedraw.android.R;
import com.zenmerix.wedraw.android.util.BackgroundImageLoader;

public class InterwebImageView extends ImageView {
	
	DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Field initializers run after the superclass constructor, so getContext already returns the
	 * constructor's context here.
	 */
	WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	private Handler handler; 
	/**
	 * Volatile because it is read and cleared in the loader callbacks as well as in setUrl.
	 */
	private volatile BackgroundImageLoader.Pending pending;
	private boolean roundCorners = true;
	
	public InterwebImageView(Context context) {
		super(context);
		handler = new Handler();
		manager.getDefaultDisplay().getMetrics(metrics);
	}
	
	public InterwebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		manager.getDefaultDisplay().getMetrics(metrics);
	}
	
	public InterwebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
		manager.getDefaultDisplay().getMetrics(metrics);
	}
	
	public void setRoundCorners(boolean roundCorners) { 
		this.roundCorners = roundCorners;
	}
	
	@Override
	public void setImageResource(int resourceId) { 
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		setBitmapOnEDT(bitmap);
	}
	
	public void setUrl(String link) {
		if (pending != null && pending.isPending()) {
			pending.cancel();
		}
		// This one link maps to a bundled drawable instead of a download.
		if ("images/avatar2.png".equals(link)) { 
			setImageResource(R.drawable.avatar2);
		} else { 
			// The gallery icon stays as a placeholder until the loader reports a bitmap, and
			// remains if it reports an error.
			setImageResource(android.R.drawable.ic_menu_gallery);
			pending = BackgroundImageLoader.INSTANCE.load(link, getContext().getPackageName(), new BackgroundImageLoader.ImageCallback() { 
				@Override public void onError(Throwable caught) {
					caught.printStackTrace();
					// pending is cleared only once the loader reports it finished.
					if (pending != null && !pending.isPending()) pending = null;
				}
				@Override public void onLoad(Bitmap bitmap) {
					setBitmapOnEDT(bitmap);
					if (pending != null && !pending.isPending()) pending = null;
				}
			});
		}
	}

	void setBitmapOnEDT(final Bitmap bitmap) {
		// we need to do this on the UI thread
		handler.post(new Runnable() { 
			@Override public void run() { 
				Bitmap bm = bitmap;
				if (roundCorners) { 
					bm = round(bm);
				}
				setImageBitmap(bm);
				setVisibility(VISIBLE);
				invalidate();
			}
		});
	}
	
	/**
	 * Returns a new bitmap with the corners cut away: a rounded-rectangle mask is drawn, then
	 * composited with DST_IN so only source pixels under the mask stay. The radius is 10dp, so
	 * 15px at density 1.5; a null bitmap is returned as null.
	 */
	private Bitmap round(Bitmap bitmap) { 
		if (bitmap == null) { 
			return null;
		} else { 
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			Bitmap rounder = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rounder);

			Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			xferPaint.setColor(0xffff0000);
			canvas.drawRoundRect(new RectF(0, 0, w, h), 10 * metrics.density, 10 * metrics.density, xferPaint);
			xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			Bitmap result = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
			Canvas resultCanvas = new Canvas(result);
			resultCanvas.drawBitmap(bitmap,0,0,null);
			resultCanvas.drawBitmap(rounder,0,0,xferPaint);
			return result;
		}
	}
}
