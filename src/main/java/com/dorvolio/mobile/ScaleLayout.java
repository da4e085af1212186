/*
 * Resizes the first child of this frame so it fills the screen, then centres it horizontally. When
 * the view is attached to a window, outside the layout editor, a factor is chosen. It is either
 * the value given to setFixedScale, or targetWidth divided by the child's width, or the smaller of
 * the screen-to-child width and height ratios. scaleViewAndChildren then multiplies fixed sizes,
 * margins, padding and text sizes through the child's subtree. The settings must be made before
 * attachment, because scaling happens only there.
 */
package com.dorvolio.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ScaleLayout extends FrameLayout {
	
	/**
	 * Shared by all instances; it only gates the log output.
	 */
	private static boolean isDebug = false;

	/**
	 * Limits the factor used for text sizes and for every level below the scaled root.
	 */
	public float maxScale = 5.0f ;
	public float scaleFactor = 1.0f;
	public boolean fixedScale = false;
	/**
	 * When positive, the factor fits the child's width to this value and ignores the screen
	 * height.
	 */
	public float targetWidth = 0.0f;
	
	public ScaleLayout(Context context) {
		super(context);
	}

	public ScaleLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    TypedArray props = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout, 0, 0);
	    // The cap stays 5.0 when the attribute is absent.
	    maxScale = props.getFloat(R.styleable.ScaleLayout_MaxScale, 5.0f);
	    props.recycle();
	}
	public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
	    // Same reading as the two-argument constructor, with the cap defaulting to 5.0.
	    TypedArray props = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout, 0, 0);
	    maxScale = props.getFloat(R.styleable.ScaleLayout_MaxScale, 5.0f);
	    props.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	   
		if(isDebug){
			Log.d("SCALE", String.format("onLayout %d, %d x %d, %d (%d children)",l, t, r, b, this.getChildCount()));
		}
		// Only the first child is positioned, so the layout expects at least one child.
		View child = this.getChildAt(0);
		
		// Center the single child horizontally
		int newLeft = ((r - l) / 2) - (child.getMeasuredWidth() / 2);
		// The child spans the full height, from this layout's own top. Example: 1000 px wide and a
		// 600 px child gives newLeft = 200.
		child.layout(newLeft, 0, newLeft+child.getMeasuredWidth(), b - t);
	    
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		
		// The mode names feed only the debug log.
		String wMode ="";
		
		if (MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.UNSPECIFIED){
			wMode = "Unspec";
		}else if (MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.EXACTLY){
			wMode = "Exactly";
		}else if (MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.AT_MOST){
			wMode = "At Most";
		}
		
		String hMode ="";
		
		if (MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.UNSPECIFIED){
			hMode = "Unspec";
		}else if (MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY){
			hMode = "Exactly";
		}else if (MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.AT_MOST){
			hMode = "At Most";
		}
		
		if(isDebug){
			Log.d("SCALE", String.format("onMeasure %s %d x %s %d",wMode, MeasureSpec.getSize(widthMeasureSpec),hMode, MeasureSpec.getSize(heightMeasureSpec)));
	    }
		
		// Measurement itself is left to FrameLayout; scaling has already changed the child's
		// layout parameters.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
	@Override
	protected void onAttachedToWindow (){
		// Each attach applies the factor again to values that were already scaled.
		if(!isInEditMode()){
			View child = this.getChildAt(0);
			scaleContents(child, this);
		}
		
		super.onAttachedToWindow();
	}
	
	
	/**
	 * A fixed factor is applied even when it lies between 0.9 and 1.1.
	 */
	public void setFixedScale(float scale){
		scaleFactor = scale;
		fixedScale = true;
	}
	
	private void scaleContents(View rootView, View container) {
		if(!fixedScale){
			// Compute the scaling ratio
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		    int xScale = metrics.widthPixels;
		    int yScale = metrics.heightPixels;
	    
		    ViewGroup.LayoutParams containerParams = rootView.getLayoutParams();
		    
		    if(targetWidth>0.0f){
		    	// Example: a targetWidth of 1080 and a child width of 720 give 1.5.
		    	scaleFactor = targetWidth/containerParams.width;
		    } else {
		    	// Example: a 1080 x 1920 screen and an 800 x 1280 child give ratios of 1.35 and
		    	// 1.5, so the factor is 1.35 and the child fits both ways.
		    	float xRatio = (float)xScale/containerParams.width;
		    	float yRatio = (float)yScale/containerParams.height;
		    	scaleFactor = Math.min(xRatio, yRatio);
		    }
		    
		    if(isDebug){
		    	Log.d("SCALE", String.format("Scaling %d x %d into %d x %d is %1.2f",containerParams.width, containerParams.height, metrics.widthPixels, metrics.heightPixels, scaleFactor));
		    }
		    
		    // Factors this close to 1 leave the views untouched, though scaleFactor keeps the
		    // computed value.
		    if(scaleFactor > .9 && scaleFactor<1.1){
		    	return;
		    }
		}
		
	    // Start scaling
	      scaleViewAndChildren(rootView, scaleFactor, maxScale);
	    
	  }
	
	/**
	 * Works recursively. At each view, fixed sizes, margins and padding use the scale it receives,
	 * while its text size and its children use that scale capped at maxScale.
	 */
	public static void scaleViewAndChildren(View root, float scale, float maxScale) {
		// Retrieve the view's layout information
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
	   	
	    // Scale the view itself
	    if (layoutParams.width != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.width != FrameLayout.LayoutParams.WRAP_CONTENT) {
	    		if(isDebug){
	    			Log.d("SCALING", String.format("Scaling %s width from %d to %1.2f", root.getClass().getName(),layoutParams.width, layoutParams.width * scale));
	    		}
	        // The cast truncates, so a width of 101 at a scale of 1.5 becomes 151.
	        layoutParams.width = (int) (layoutParams.width * scale);
	      }
	      if (layoutParams.height != FrameLayout.LayoutParams.MATCH_PARENT && layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
	        layoutParams.height = (int) (layoutParams.height * scale);
	      }

	      // If this is a MarginLayoutParam, scale the margins, too
	      // Note the class hierarchy: MarginLayoutParams -> LayoutParams
	      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
	        marginParams.leftMargin = (int) (marginParams.leftMargin * scale);
	        marginParams.rightMargin = (int) (marginParams.rightMargin * scale);
	        marginParams.topMargin = (int) (marginParams.topMargin * scale);
	        marginParams.bottomMargin = (int) (marginParams.bottomMargin * scale);
	      }
	      
	      // Propagate layout changes to the view
	      root.setLayoutParams(layoutParams);

	      // Scale padding, too
	      root.setPadding(
	          (int) (root.getPaddingLeft() * scale),
	          (int) (root.getPaddingTop() * scale),
	          (int) (root.getPaddingRight() * scale),
	          (int) (root.getPaddingBottom() * scale));
	      
	      
	      // Example: a scale of 6 with a maxScale of 5 sizes the root by 6, but its text and all
	      // its descendants use 5.
	      float scaleCap = Math.min(scale, maxScale);
	      if(root instanceof TextView){
	    	  TextView textChange = (TextView)root;
	    	  // getTextSize returns pixels, so setting the size in px keeps the unit. For
	    	  // instance, 30 px at a scale of 1.5 becomes 45 px.
	    	  textChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, textChange.getTextSize()* scaleCap);
	      }

	      if (root instanceof ViewGroup) {
	        ViewGroup groupView = (ViewGroup) root;
	        // Children receive the capped factor, so no level below the root grows by more than
	        // maxScale.
	        for (int cnt = 0; cnt < groupView.getChildCount(); ++cnt)
	          scaleViewAndChildren(groupView.getChildAt(cnt), scaleCap, maxScale);
	      }
	  }

}
