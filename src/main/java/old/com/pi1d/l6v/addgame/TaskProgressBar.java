/*
 * Draws its own horizontal bar over a ProgressBar, in three colours looked up by resource name.
 * The filled part is task_os_color up to a marker set through setMyMemory and task_my_color beyond
 * it; the rest of the track is task_last_color. onMeasure computes barWidth, which onDraw depends
 * on, so a draw before measurement sees a zero width.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import old.com.addgame.anim.util.ResourceLookup;

public class TaskProgressBar extends ProgressBar {
	protected Paint paint = new Paint();
	/**
	 * These sizes are converted from dp at construction, using the view's display metrics.
	 */
	protected int lineWidth = dpToPx(15);
	protected float cornerRadius = dpToPx(9);
	protected float markerWidth = dpToPx(18);
	protected int barWidth;
	protected int barHeight = dpToPx(15);
	protected int osColor;
	protected int lastColor;
	protected int myColor;
	private float progressX;
	private RectF rect;
	private int myMemory;
	private Context context;
	private Resources resources;
	private String packageName;

	public TaskProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TaskProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resources = context.getResources();
		packageName = context.getPackageName();

		osColor = ResourceLookup.getColorByName(context, "task_os_color");
		lastColor = ResourceLookup.getColorByName(context,"task_last_color");
		myColor = ResourceLookup.getColorByName(context, "task_my_color");
		rect = new RectF();
		paint.setAntiAlias(true);
	}
	/**
	 * EXACTLY keeps the given height; AT_MOST caps the desired height (padding plus the taller of
	 * lineWidth and barHeight); UNSPECIFIED takes the desired height.
	 */
	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode != MeasureSpec.EXACTLY) {
			// We need to figure out how tall we are meant to be
			int desired =
					getPaddingTop() + getPaddingBottom() + Math.max(lineWidth, barHeight);
			if (mode == MeasureSpec.AT_MOST) {
				// We can't be taller than the height provided
				size = Math.min(desired, size);
			} else {
				// Be whatever you want
				size = desired;
			}
		}
		return size;
	}

	protected int dpToPx(int dp) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
		// Scales myMemory against getMax and adds markerWidth; for example, max 100, barWidth 600,
		// myMemory 20 and markerWidth 18 give 138.
		progressX = (float) myMemory*1 / getMax() * barWidth + markerWidth;
		// Centres the bar vertically within the view's height.
		canvas.translate(getPaddingLeft(), (getHeight() - barHeight) / 2);
		float process = (getProgress() * 1) / (float) getMax();
		// Truncated to whole pixels; progress 50 of 100 on a 600 px bar gives 300, past the 138
		// marker, so 0 to 138 is drawn in task_os_color and 138 to 300 in task_my_color.
		float exposeX = (int) (barWidth *process);
		if (exposeX > 0) {
			paint.setStrokeWidth(lineWidth);
			if (exposeX<progressX){
				paint.setColor(osColor);
				rect.set(0, 0, exposeX, lineWidth);
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			}
			if (exposeX > cornerRadius && exposeX<=progressX) {
				canvas.drawLine(cornerRadius, lineWidth / 2, exposeX, lineWidth / 2, paint);
			}
			if(exposeX>progressX){
				paint.setColor(osColor);
				rect.set(0, 0, progressX, lineWidth);
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
				canvas.drawLine(cornerRadius, lineWidth / 2, progressX, lineWidth / 2, paint);
				paint.setColor(myColor);
				canvas.drawLine(progressX, lineWidth / 2, exposeX , lineWidth / 2, paint);
			}
		}
		// The remaining track starts markerWidth before the progress end and overlaps it, e.g. at
		// 282 for an end of 300.
		float lastMarkerLeft = exposeX - markerWidth;
		paint.setColor(lastColor);
		paint.setStrokeWidth(barHeight);
		// With no progress, the whole track from 0 to barWidth is drawn in task_last_color.
		if (exposeX == 0) {
			rect.set(exposeX, 0, barWidth, lineWidth);
		} else {
			canvas.drawLine(lastMarkerLeft, lineWidth / 2, barWidth - cornerRadius, lineWidth / 2, paint);
			rect.set(lastMarkerLeft, 0, barWidth, lineWidth);
		}
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		synchronized (this) {
			// Width takes the spec size, whatever its mode.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = measureHeight(heightMeasureSpec);

			setMeasuredDimension(width, height);
			barWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
		}

	}
	public void setMyMemory(float memory){
		// The fraction is dropped, e.g. 20.9 becomes 20.
		this.myMemory = (int) memory;
	}
}
