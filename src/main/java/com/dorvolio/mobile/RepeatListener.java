/*
 * Turns a held touch into repeated clicks. A down event clicks at once and posts handlerRunnable
 * after initialInterval; each run re-posts itself after normalInterval and clicks again, until an
 * up or cancel event removes the pending run. downView is set on down, used by the runnable as the
 * click target, and cleared on release.
 */
package com.dorvolio.mobile;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that clicks on press, again after initialInterval and then every normalInterval
 * while the view is held.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posting comes first, so each run schedules the next and only removeCallbacks ends
            // the chain.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending run, so a second down never leaves two chains running.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                downView.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                downView.setPressed(false);
                downView = null;
                return true;
        }
        return false;
    }
}
