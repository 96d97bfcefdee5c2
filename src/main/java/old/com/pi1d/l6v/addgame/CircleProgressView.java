/*
 * Draws a circular progress ring: a white full circle, then a blue arc clockwise from 12 o'clock
 * sized by progress/maxProgress, with an optional centered percentage label. setProgress redraws
 * through invalidate, for use on the UI thread. setProgressInNonUiThread uses postInvalidate so it
 * can be called from another thread. setMaxProgress and setShowText only store values and take
 * effect on the next redraw.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 4;
    private boolean showText = true;
    RectF arcBounds = new RectF();
    Paint paint = new Paint();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        int size = w;
        // For a non-square view the smaller side is used and drawing stays anchored at the
        // top-left, so the spare space is left at the right or bottom.
        if (w != h) {
            size = Math.min(w, h);
            w = size;
            h = size;
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Bounds are inset by half the stroke plus 8px so the stroke is not clipped. For example,
        // strokeWidth 4 in a 100px view gives bounds from 10 to 90.
        arcBounds.left = strokeWidth/2+8;
        arcBounds.top = strokeWidth/2+8;
        arcBounds.right = w-strokeWidth/2-8;
        arcBounds.bottom = h-strokeWidth/2-8;

        canvas.drawArc(arcBounds, -90, 360, false, paint);
        paint.setColor(Color.rgb(87, 135, 182));
        // The sweep is a float ratio times 360. For example, progress 25 of maxProgress 100 gives
        // a 90-degree arc.
        canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360f, false, paint);

        if (showText) {
            paint.setStrokeWidth(1);
            // The label shows the raw progress value with "%", not a value scaled by maxProgress.
            String progressStr = progress + "%";
            int textHeight = h/4;
            paint.setTextSize(textHeight);
            int textWidth = (int) paint.measureText(progressStr, 0, progressStr.length());
            paint.setStyle(Paint.Style.FILL);
            // Text size is a quarter of the side and the baseline sits half a text height below
            // center. For example, h=100 gives size 25 and baseline 62, which roughly centers the
            // digits vertically.
            canvas.drawText(progressStr, w / 2 - textWidth / 2, h / 2 + textHeight / 2, paint);
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressInNonUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

}
