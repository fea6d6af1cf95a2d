package com.zenmerix.wedraw.android.component;

/**
 * One point of a stroke on the draw view: type 1 pen down, 2 move, 3 pen lift.
 */
public class DrawViewEvent {

	private final int type;
	private final float x;
	private final float y;

	public DrawViewEvent(int type, float x, float y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	public int getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
