/*
 * Image view that paints a number over its image, sized from the measured height; setPosition
 * stores the number and invalidates so draw shows it.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QueuePositionView extends ImageView {

	/**
	 * Starts at 0, which is drawn as "0" until setPosition is called.
	 */
	private int position;
	private Paint text;
	private int height;
	private int width;
	public QueuePositionView(Context context) {
		super(context);
		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextAlign(Paint.Align.CENTER);
		text.setShadowLayer(2,2,2,Color.BLACK);
	}
	public QueuePositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextAlign(Paint.Align.CENTER);
		text.setShadowLayer(2,2,2,Color.BLACK);
	}
	
	public QueuePositionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextAlign(Paint.Align.CENTER);
		text.setShadowLayer(2,2,2,Color.BLACK);
	}
	
	public void setPosition(int position) { 
		this.position = position;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Caches the full size offered by the parent for draw, instead of the image's own
		// measurement.
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width,height);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		text.setTextSize(height/2);
		text.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
		// Text is half the height and centred horizontally; with height 80 it is 40px with its
		// baseline at y 56, drawn over the image.
		canvas.drawText(Integer.toString(position),width/2,height-(height/4)-4,text);
	}

}
