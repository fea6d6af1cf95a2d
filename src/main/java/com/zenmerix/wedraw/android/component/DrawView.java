package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Canvas the drawer draws on. Touches become DrawViewEvents (down 1, move 2, up 3), which are drawn
 * as strokes and handed to the callback.
 */
public class DrawView extends View {

	private final Path path = new Path();
	private final Paint paint = new Paint();
	private DrawViewCallback callback;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
	}

	public void setDrawViewCallback(DrawViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int type;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			type = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			type = 2;
			break;
		case MotionEvent.ACTION_UP:
			type = 3;
			break;
		default:
			return false;
		}
		DrawViewEvent drawEvent = new DrawViewEvent(type, event.getX(), event.getY());
		add(drawEvent);
		invalidate();
		if (callback != null) {
			callback.sendEvent(drawEvent);
		}
		return true;
	}

	/**
	 * Wipes the strokes.
	 */
	public void clear() {
		path.reset();
		invalidate();
	}

	/**
	 * Repaints the given events in place of the current strokes; the callback is not told.
	 */
	public void draw(List<DrawViewEvent> events) {
		path.reset();
		for (DrawViewEvent drawEvent : events) {
			add(drawEvent);
		}
		invalidate();
	}

	private void add(DrawViewEvent drawEvent) {
		if (drawEvent.getType() == 1) {
			path.moveTo(drawEvent.getX(), drawEvent.getY());
		} else {
			path.lineTo(drawEvent.getX(), drawEvent.getY());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}
}
