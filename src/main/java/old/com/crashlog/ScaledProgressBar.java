/*
 * Progress bar that, before every draw, stretches a layered progress drawable and its progress
 * layer to the content area cached in onSizeChanged, so the progress layer spans the full view
 * size minus padding.
 */
package old.com.crashlog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ScaledProgressBar extends ProgressBar {    
	 private int mScaledTotalWidth;   
	 private int mScaledTotalHeight;
	 
      public ScaledProgressBar(Context context, AttributeSet attrs, int style) {        
    	  super(context, attrs, style);    
    }    
      
    public ScaledProgressBar(Context context, AttributeSet attrs) {        
    	super(context, attrs);    
    }    
    
    /**
     * Only LayerDrawable progress drawables are resized; any other kind draws with its own bounds,
     * and before the first size change both cached sizes are 0.
     */
    @Override    
    public void draw(Canvas canvas) {        
    	Drawable d = this.getProgressDrawable();        
    	if (d instanceof LayerDrawable) {            
    		LayerDrawable layerDrawable = (LayerDrawable)d;            
    		Drawable imageDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);            
    		layerDrawable.setBounds(0,0,mScaledTotalWidth,mScaledTotalHeight);           
    		imageDrawable.setBounds(0, 0, mScaledTotalWidth, mScaledTotalHeight);             
    	}        
    	super.draw(canvas);    
    }    
    
    @Override    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {        
    	super.onSizeChanged(w, h, oldw, oldh);        
    	// Content size is the view size minus padding: a 200 px wide view with 10 px padding on
    	// each side gives 180.
    	mScaledTotalWidth = this.getWidth() - getPaddingRight() - getPaddingLeft();        
    	mScaledTotalHeight = getHeight() - getPaddingBottom() - getPaddingTop();    
    } 
}
