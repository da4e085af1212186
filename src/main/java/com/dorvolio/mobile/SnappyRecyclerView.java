package com.dorvolio.mobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SnappyRecyclerView extends RecyclerView {

	public int snapMode = 0;
	
	public int fadersPerScreen = 8;
	

    public SnappyRecyclerView(Context context) {
        super(context);
        init();
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        enabled = true;
    }
    
    public boolean enabled;

    private static final int SWIPE_MIN_DISTANCE = 5; 
    private static final int SWIPE_THRESHOLD_VELOCITY = 3000; 

    private GestureDetector mGestureDetector;

    private int mActiveFeature = 0;
    
    public float faderWidth = 100.f;

    @Override
    public boolean fling(int velocityX, int velocityY) {
    	return super.fling(velocityX, velocityY);
    }
    
    private int scrollDirection = 0;
    private float startX = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	// Scrolling is only allowed while no fader is being touched
    	if(getAdapter() instanceof FaderAdapter){
    		// Stop intercepting drags while any fader is held, so the fader keeps the gesture.
    		if(((FaderAdapter)getAdapter()).activeFaderCount==0 ){
    			enabled=true;
    		}
    		else{
    			enabled=false;
    		}
    	}
    	// For other adapter types, enabled keeps its last value.
    	if(getAdapter() instanceof GEQFaderAdapter){
    		if(((GEQFaderAdapter)getAdapter()).activeFaderCount==0 ){
    			enabled=true;
    		}
    		else{
    			enabled=false;
    		}
    	}
    	
    	
    	// A child may consume DOWN, so the swipe's start is taken here too.
    	if(ev.getActionMasked() == MotionEvent.ACTION_DOWN){
    		startX = ev.getX();
    	}
    	// Only MOVE is blocked, so DOWN still reaches super and its gesture state stays current.
    	if(ev.getActionMasked() == MotionEvent.ACTION_MOVE && !enabled ){
    		return false;
    	}
    	return super.onInterceptTouchEvent(ev);


    }
    
    
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		
		boolean result = false;
				
		if(snapMode==0){
			// Mode 0 consumes no touches, so touch never scrolls the list.
			return false;
		}
		
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
			// Remembers where the swipe began, to decide its direction on release.
			startX = event.getX();
		}
		
		if(event.getActionMasked() == MotionEvent.ACTION_UP  && snapMode==3){
			
			// Pages by fadersPerScreen strips from the page of the first visible strip. A rightward
			// swipe goes back to that page's first strip; any other goes on to the next page and
			// brings its last strip into view. Example: first visible strip 11 of 72, 8 per
			// screen, gives strip 8 here and strip 23 (page 16 to 23) in the else branch.
			int page = (getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : 0) / fadersPerScreen * fadersPerScreen;
			if(event.getX() > startX){
				Log.d("FADERSCROLL", String.format("SmoothScroll -1 to strip %d", page));
				smoothScrollToPosition(page);
				result = true;
			}
			else{
				Log.d("FADERSCROLL", String.format("SmoothScroll +1 to strip %d", page + fadersPerScreen));
				smoothScrollToPosition(Math.min(page + 2 * fadersPerScreen, getAdapter().getItemCount()) - 1);
				result = true;
			}
			
		}
		else{
			// All other actions, and every mode except 3, keep the default scrolling.
			result = super.onTouchEvent(event);
		}
		
		return result;
			
	}
}
