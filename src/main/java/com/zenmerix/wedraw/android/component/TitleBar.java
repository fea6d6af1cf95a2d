/*
 * Inflates the title bar layout into this RelativeLayout and exposes its left button, right button
 * and title text as public fields, so the hosting screen can set their text and listeners
 * directly.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerix.wedraw.android.R;

public class TitleBar extends RelativeLayout {
	
	public Button leftButton;
	public Button rightButton;
	public TextView title;
	
	public TitleBar(Context context, AttributeSet attributes) {
		super(context,attributes);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.titlebar, this);
		leftButton = (Button) findViewById(R.id.title_leftButton);
		rightButton = (Button) findViewById(R.id.title_rightButton);
		title = (TextView) findViewById(R.id.title_text);
	}
	
}
