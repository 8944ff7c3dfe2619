/*
 * A RecyclerView that records whether a touch is in progress, setting the flag on ACTION_DOWN and
 * clearing it on ACTION_UP before normal dispatch, so callers can ask isTouching.
 */
package com.pridatra.download.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecylerView extends RecyclerView {
	public boolean touching=false;

	public MyRecylerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public boolean isTouching(){
		return touching;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			touching =true;
		}
		// getAction() is compared whole, so pointer events from extra fingers leave the flag
		// unchanged.
		if(ev.getAction()==MotionEvent.ACTION_UP){
			touching =false;
		}

		return super.dispatchTouchEvent(ev);
	}

	public MyRecylerView(Context context) {
		super(context);
	}

	public MyRecylerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
