/*
 * Draws its children and, while revealing is set, replaces that output with the snapshot bitmap
 * shown only inside a circle of the current radius around centerX, centerY.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RevealView extends ViewGroup{

	private boolean revealing = false;
	public Bitmap snapshot;
	public long animationDuration = 2000;
	public float maxRadius = 300;
	int centerX;

	private int centerY;
	int radius = 0;
	public RevealView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RevealView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}
	/**
	 * Left empty, so this group gives its children no position or size.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	/**
	 * After the children draw, CLEAR mode wipes the whole canvas and the circle clip limits the
	 * bitmap to the disc; the filter turns on anti-aliasing and bitmap filtering. With radius 0
	 * none of the snapshot shows, and snapshot must be set before revealing is.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		if(revealing==true)
		{
		
			canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			Path circlePath = new Path();

			circlePath.addCircle(centerX, centerY, radius, Path.Direction.CCW);

			
			
			canvas.clipPath(circlePath);
			
			canvas.drawBitmap(snapshot, 0, 0, null);
			
			canvas.restore();
		}
	}
}
