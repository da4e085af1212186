/*
 * A horizontal scroller for a bank of faders that reports the fader index at its left edge to a
 * ScrollListener. Depending on snapMode, it ignores touch, scrolls freely or snaps by whole view
 * widths. snapMode values 0–3 follow the SnapModes order: Lock, Never, Maybe, Always. Flings go to
 * the inner gesture listener, and in Always mode lifting the finger snaps in the last scroll
 * direction. faderWidth is an eighth of the view width, so offsets count faders at eight per
 * screen.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FaderScrollView extends HorizontalScrollView {
		
    /**
     * Fed events only in snapMode 2 and 3.
     */
    private GestureDetector mGestureDetector;
    private FaderScrollView thisView;
    /**
     * Page index of the last fling snap; only onFling writes it.
     */
    private int mActiveFeature = 0;
    /**
     * -1 after a leftward scroll and +1 otherwise; it starts at 0, so a lift before any scroll
     * snaps forward.
     */
    private int scrollDirection = 0;
    private static final int SWIPE_MIN_DISTANCE = 5;
    /**
     * Compared with GestureDetector fling velocities, which are in pixels per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private MotionEvent firstEvent;

    /**
     * When false, move events are not intercepted, so a child view keeps the drag.
     */
    public boolean enabled;
    public enum SnapModes { Lock, Never, Maybe, Always };
  
    public float faderWidth = 100;
    /**
     * Values other than 0, 2 and 3 behave like 1 (Never).
     */
    public int snapMode = 0;
    ScrollListener scrollListener = null;

    public FaderScrollView(Context context) {
        super(context);
        this.init();
    }

    public FaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public FaderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);        
    }

    private void init() {
        this.thisView = this;
        this.enabled = true;
    	
    	mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result=false;
        switch (snapMode) {
        	// Returns false without calling super, so touch never scrolls the view and the gesture
        	// is not consumed.
        	case 0: // Lock
        		result = false;
        		break;
        		
        	case 1: // Never
        	default:
         	   result = super.onTouchEvent(ev);
        		break;

        	// A fling the gesture listener handles wins; otherwise ACTION_UP snaps to a page edge
        	// and all other actions scroll normally.
        	case 3: // Always        		
        	   if (mGestureDetector.onTouchEvent(ev)) {
           		result=true;
        	   }
        	   else {
            		switch (ev.getActionMasked()) {
            		
            			case MotionEvent.ACTION_UP:
            				if (scrollDirection < 0) {
            					Log.d("FADERSCROLL",String.format("SmoothScroll -1 from %d to %d",getScrollX(),getScrollX() / getWidth() * getWidth()));
            					// Integer division rounds down to the current page start: with
            					// width 800 and scrollX 1350, 1350/800 = 1, giving 800.
            					smoothScrollTo(getScrollX() / getWidth() * getWidth(),0);       	
           					result=true;
            				}
            				else {
            					Log.d("FADERSCROLL",String.format("SmoothScroll +1 from %d to %d",getScrollX(),getScrollX() / getWidth() * getWidth()));
            					// The same numbers snap to the next page: (1 + 1) * 800 = 1600.
            					smoothScrollTo((getScrollX() / getWidth()+1) * getWidth(),0);
             					result=true;
            				}
            				break;
           		
            			default:
            		 		result = super.onTouchEvent(ev);            			
            		}
        	   }
        	   		 
        	   break;
        	   
        	// Only flings the listener accepts snap; every other gesture scrolls freely.
        	case 2: // Maybe
        	   
        	   if (mGestureDetector.onTouchEvent(ev)) {
               	result=true;
        	   }
        	   else {
            	 	result = super.onTouchEvent(ev);
           }
           		 
        	   break;
        }
        
        return result;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	// Only move events are refused when disabled; down and up still reach the normal intercept
    	// logic.
    	if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !enabled)
    		return false;
    	else
    	    return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// w/8 is integer division before widening to float, so a width of 803 gives 100.
    	faderWidth = w/8;
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

    	// Equal old and new positions count as forward.
    	if (l<oldl)
    		scrollDirection=-1;
    	else
    		scrollDirection=1;
    	
    	// The offset rounds to the nearest fader: l = 250 with faderWidth 100 gives round(2.5) =
    	// 3.
    	OnScroll(thisView,Math.round(l / faderWidth));
    	
    	super.onScrollChanged(l, t, oldl, oldt);    	
    }

    public void setScrollListener(ScrollListener listener) {
    	scrollListener = listener;
    }
    
    private void OnScroll(FaderScrollView v, int offset) {
    	if (scrollListener != null) scrollListener.onScroll(v,offset);
    }
    
    public void scrollToFader(int offset) {
    	// faderWidth is recomputed from the measured width before scrolling, so this works before
    	// onSizeChanged has run. With a width of 800, offset 5 scrolls to 500.
    	faderWidth = getMeasuredWidth()/8;
    	smoothScrollTo((int)(offset * faderWidth),0);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	    	
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            
        	try {
        		// A negative velocityX means the finger moved left, so the view advances one page.
        		// Any leftward fling counts in Always mode, and only flings faster than 300 px/s
        		// count otherwise. A zero measured width makes the division throw, and the catch
        		// below handles it.
        		if (-velocityX > SWIPE_THRESHOLD_VELOCITY || (velocityX < 0 && snapMode == 3)){
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (getScrollX() / featureWidth)+1;
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                } else if (velocityX > SWIPE_THRESHOLD_VELOCITY || (velocityX > 0 && snapMode == 3)){
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (getScrollX() / featureWidth);
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }
        		else {
        			Log.d("FLING",String.format("Ignoring onFling() velocity %2f",velocityX));
        		}
                
            } catch (Exception e) {
                e.printStackTrace();
        		Log.e("FLING","There was an error processing the Fling event:" + e.toString());
            }
            // Returning false lets onTouchEvent fall through to its non-fling handling.
            return false;
        }
    }
    
    public interface ScrollListener {
    	public void onScroll(FaderScrollView v, int offset);
    }
}
