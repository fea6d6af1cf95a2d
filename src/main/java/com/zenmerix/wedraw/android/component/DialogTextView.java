/*
 * Text view drawn as a speech bubble whose pointer sits at its top-left or top-right corner. draw
 * builds the outline from the current size and screen density, fills it, lets TextView paint the
 * text over the fill, then strokes the same path as a border. The left style uses a black fill
 * with a white border and the right style a white fill with a gray border, all rounded by one
 * shared CornerPathEffect.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogTextView extends TextView {

	private Paint borderMain = new Paint();
	private Paint borderOther = new Paint();
	private Paint paintMain = new Paint();
	private Paint paintOther = new Paint();
	private PathEffect rounded = new CornerPathEffect(4); 
	private int height;
	private int width;
	/**
	 * Chooses the pointer side and colour scheme; true by default.
	 */
	private boolean left = true;

	public DialogTextView(Context context) {
		super(context);
		paintMain.setColor(Color.BLACK);
		paintMain.setStyle(Paint.Style.FILL);
		paintMain.setAntiAlias(true);
		paintMain.setPathEffect(rounded);
		
		borderMain.setColor(Color.WHITE);
		borderMain.setStyle(Paint.Style.STROKE);
		borderMain.setAntiAlias(true);
		borderMain.setPathEffect(rounded);
		
		paintOther.setColor(Color.WHITE);
		paintOther.setStyle(Paint.Style.FILL);
		paintOther.setAntiAlias(true);
		paintOther.setPathEffect(rounded);
		
		borderOther.setColor(Color.GRAY);
		borderOther.setStyle(Paint.Style.STROKE);
		borderOther.setAntiAlias(true);
		borderOther.setPathEffect(rounded);
	}
	
	public DialogTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintMain.setColor(Color.BLACK);
		paintMain.setStyle(Paint.Style.FILL);
		paintMain.setAntiAlias(true);
		paintMain.setPathEffect(rounded);
		
		borderMain.setColor(Color.WHITE);
		borderMain.setStyle(Paint.Style.STROKE);
		borderMain.setAntiAlias(true);
		borderMain.setPathEffect(rounded);
		
		paintOther.setColor(Color.WHITE);
		paintOther.setStyle(Paint.Style.FILL);
		paintOther.setAntiAlias(true);
		paintOther.setPathEffect(rounded);
		
		borderOther.setColor(Color.GRAY);
		borderOther.setStyle(Paint.Style.STROKE);
		borderOther.setAntiAlias(true);
		borderOther.setPathEffect(rounded);
	}
	
	public DialogTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paintMain.setColor(Color.BLACK);
		paintMain.setStyle(Paint.Style.FILL);
		paintMain.setAntiAlias(true);
		paintMain.setPathEffect(rounded);
		
		borderMain.setColor(Color.WHITE);
		borderMain.setStyle(Paint.Style.STROKE);
		borderMain.setAntiAlias(true);
		borderMain.setPathEffect(rounded);
		
		paintOther.setColor(Color.WHITE);
		paintOther.setStyle(Paint.Style.FILL);
		paintOther.setAntiAlias(true);
		paintOther.setPathEffect(rounded);
		
		borderOther.setColor(Color.GRAY);
		borderOther.setStyle(Paint.Style.STROKE);
		borderOther.setAntiAlias(true);
		borderOther.setPathEffect(rounded);
	}
	
	/**
	 * Does not invalidate, so the change shows at the next redraw.
	 */
	public void setLeft(boolean left) { 
		this.left = left;
	}
	
	public boolean isLeft() { 
		return left;
	}

	@Override
	public void draw(Canvas canvas) {
		// Metrics are fetched on every draw to scale the inset, pointer width and stroke by
		// density.
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		height = getHeight();
		width = getWidth();
		// Example at density 2 with a 200 by 90 view: inset 6px, the body's left edge at x 40, the
		// pointer meeting it at y 30, and a 6px border.
		int offset = (int) (3 * metrics.density);
		Path pathMain = new Path();
		if (left) { 
			pathMain.moveTo(offset, offset);
			pathMain.lineTo(20 * metrics.density, height / 3);
			pathMain.lineTo(20 * metrics.density, height - (offset));
			pathMain.lineTo(width - offset, height - (offset));
			pathMain.lineTo(width - offset, offset);
			pathMain.lineTo(offset, offset);
			// Retracing the first edge turns the start point into a joined corner that the corner
			// effect can round, instead of an open end.
			pathMain.lineTo(20 * metrics.density, height / 3);
			canvas.drawPath(pathMain, paintMain);
		} else { 
			pathMain.moveTo(offset, offset);
			pathMain.lineTo(width - offset, offset);
			pathMain.lineTo(width - 20 * metrics.density, height / 3);
			pathMain.lineTo(width - 20 * metrics.density, height - (offset));
			pathMain.lineTo(offset, height-(offset));
			pathMain.lineTo(offset, offset);
			pathMain.lineTo(width - offset, offset);
			canvas.drawPath(pathMain, paintOther);
		}
		// Ordering matters: painting the fill after this would cover the text.
		super.draw(canvas);
		if (left) { 
			borderMain.setStrokeWidth(3 * metrics.density);
			canvas.drawPath(pathMain, borderMain);
		} else {
			borderOther.setStrokeWidth(3 * metrics.density);
			canvas.drawPath(pathMain, borderOther);
		}
	}

}
