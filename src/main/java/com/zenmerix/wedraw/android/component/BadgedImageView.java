/*
 * Button that can shade its background when highlighted and draws a red circular badge with a
 * number in its top-right corner whenever the count is above zero. setCount and setHighlighted
 * store state and invalidate, and draw paints from that state using the size cached in onMeasure.
 * The three constructors configure the same four Paint objects.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class BadgedImageView extends Button {

	/**
	 * Every constructor repeats the same paint setup, so a change to one must be copied to the
	 * other two.
	 */
	public BadgedImageView(Context context) {
		super(context);
		border.setColor(Color.WHITE);
		border.setStrokeWidth(2.7f);
		border.setStyle(Paint.Style.STROKE);
		border.setAntiAlias(true);
		border.setShadowLayer(3,0,0,Color.BLACK);
		circle.setColor(Color.RED);
		circle.setStrokeWidth(0);
		circle.setStyle(Paint.Style.FILL);
		circle.setAntiAlias(true);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
		text.setAntiAlias(true);
		text.setShadowLayer(1,1,1,Color.BLACK);
		highlight.setARGB(100,100,100,100);
		PathEffect rounder = new CornerPathEffect(5);
		highlight.setPathEffect(rounder);
		highlight.setAntiAlias(true);
	}
	public BadgedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		border.setColor(Color.WHITE);
		border.setStrokeWidth(2.7f);
		border.setStyle(Paint.Style.STROKE);
		border.setAntiAlias(true);
		border.setShadowLayer(3,0,0,Color.BLACK);
		circle.setColor(Color.RED);
		circle.setStrokeWidth(0);
		circle.setStyle(Paint.Style.FILL);
		circle.setAntiAlias(true);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
		text.setAntiAlias(true);
		text.setShadowLayer(1,1,1,Color.BLACK);
		highlight.setARGB(100,100,100,100);
		PathEffect rounder = new CornerPathEffect(5);
		highlight.setPathEffect(rounder);
		highlight.setAntiAlias(true);
	}
	
	public BadgedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		border.setColor(Color.WHITE);
		border.setStrokeWidth(2.7f);
		border.setStyle(Paint.Style.STROKE);
		border.setAntiAlias(true);
		border.setShadowLayer(3,0,0,Color.BLACK);
		circle.setColor(Color.RED);
		circle.setStrokeWidth(0);
		circle.setStyle(Paint.Style.FILL);
		circle.setAntiAlias(true);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
		text.setAntiAlias(true);
		text.setShadowLayer(1,1,1,Color.BLACK);
		highlight.setARGB(100,100,100,100);
		PathEffect rounder = new CornerPathEffect(5);
		highlight.setPathEffect(rounder);
		highlight.setAntiAlias(true);
	}
	
	/**
	 * Instance initializers run after the superclass constructor and before the constructor body,
	 * so these Paints exist when the setup code above configures them.
	 */
	private Paint border = new Paint();
	private Paint circle = new Paint();
	private Paint text = new Paint();
	private Paint highlight = new Paint();
	/**
	 * Badge value; zero or negative hides the badge.
	 */
	private int count;
	private int height;
	private int width;
	private boolean highlighted;

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}
	
	public int getCount() {
		return count;
	}
	
	public void setHighlighted(boolean highlighted) { 
		this.highlighted = highlighted;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the full size offered by the parent specs instead of what Button measured, and
		// caches it for draw.
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width,height);
	}

	@Override
	public void draw(Canvas canvas) {
		if (highlighted) {
			// shade the background to light up this button
			canvas.drawRect(0,0,width,height,highlight);
			setTextColor(Color.WHITE);
		}
		super.draw(canvas);
		// Badge geometry is one sixth of the size: with width 90 and height 60 the circle has
		// radius 10 and centre (73, 12), and the number is 10px text with its baseline at y 15.
		if (count > 0) {
			// Vertical gradient from red to a darker red over one radius, repeating below it.
			Shader shader = new LinearGradient(0,0,0,height/6,Color.RED,Color.rgb(221,0,0),Shader.TileMode.REPEAT);
			circle.setShader(shader);
			canvas.drawCircle(width-(width/6)-2,(height/6)+2,height/6,circle);
			// The white stroked ring with a black shadow goes over the filled circle, then the
			// centred count on top.
			canvas.drawCircle(width-(width/6)-2,(height/6)+2,height/6,border);
			text.setTextSize(height/6);
			canvas.drawText(Integer.toString(count),width-(width/6)-2,(height/6)+5,text);
		}
	}

	
}
