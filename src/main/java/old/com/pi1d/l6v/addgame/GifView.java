/*
 * Plays an android.graphics.Movie decoded from a raw resource, a stream or a file, scaled to fill
 * the measured width and centered in the view. onMeasure picks the scale and size, onLayout
 * computes the centering offset from them, and onDraw advances the frame time from the uptime
 * clock and requests the next frame while playback is running and the view is visible. Every
 * setter restarts timing through setPaused(false). With loop false, a run stops after one
 * duration, holds its last millisecond and notifies the OnEndListener.
 */
package old.com.pi1d.l6v.addgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {
	
	private int movieResId;
    private Movie movie;
    /**
     * Uptime in ms when playback began; 0 means not started, and updateTime stamps it on the next
     * drawn frame.
     */
    private long movieStartTime;

    /**
     * Top-left offset in view pixels that centers the scaled frame; drawMovie divides it by scale
     * because it draws on a scaled canvas.
     */
    private float movieX;
    private float movieY;
    private int movieTime = 0;
    private boolean visible = true;
    private volatile boolean paused = false;
    private OnEndListener onEndListener;
    private float scale;
    
    public boolean loop = true;
    /**
     * Frame time shown while paused; updateTime sets it to duration - 1 at the end of a
     * non-looping run, and a non-zero value stops the end from firing again until resetTime clears
     * it.
     */
    int pausedTime = 0;

    public interface OnEndListener {
    	void onEnd();
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void resetTime() {
        movieStartTime = 0;
        pausedTime = 0;
        movieTime = 0;
    }

    @SuppressLint("NewApi")
	private void init(final Context context, AttributeSet attrs, int defStyle) {
        // Movie frames are drawn through a software layer on API 11 and up, the levels where
        // hardware acceleration exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    //绘制动画当前帧
    private void drawMovie(Canvas canvas) {
    	try {    		
    		if (movie != null) {
    			movie.setTime(movieTime);
    		}
    		// With scale 2 and movieX 10, the frame is drawn at 5 in scaled units, which lands at
    		// 10 view pixels.
    		canvas.save();
    		canvas.scale(scale, scale);
    		if (movie != null) {
    			movie.draw(canvas, movieX / scale, movieY / scale);
    		}
    		canvas.restore();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @SuppressLint("NewApi")
	private void scheduleRedraw() {
        // A hidden view requests no new frame, so the onDraw loop stops until a visibility
        // callback calls this again.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateTime() {
        long now = SystemClock.uptimeMillis();
        if (movieStartTime == 0) {
            movieStartTime = now;
        }
		int dur = movie.duration();

        // A duration of 0 falls back to 1000 ms so the modulo below never divides by zero.
        if (dur == 0) {
            dur = 1000;
        }
        // Example: dur 800 and 1900 ms elapsed give frame time 300.
        movieTime = (int) ((now - movieStartTime) % dur);        
        // The end is detected on the first frame drawn at or after one full duration;
        // setPaused(true) then shows frame dur - 1 before the listener runs.
        if(!loop && pausedTime == 0 && now - movieStartTime >= dur){
        	pausedTime = dur-1;
        	setPaused(true);
        	if (onEndListener != null) {
        		Log.v("onEndListener", " :" + movie.duration());
        		onEndListener.onEnd();
			}
        }
	}

    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // A paused view draws its held frame without requesting another, which ends the
            // animation loop.
            if (!paused) {
                updateTime();
                drawMovie(canvas);
                scheduleRedraw();
            } else {
                drawMovie(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses the sizes stored by onMeasure, so it depends on measure having run first.
        movieX = (getWidth() - movieWidth) / 2f;
        movieY = (getHeight() - movieHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    private int movieWidth;
    private int movieHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Calculate the scaling you have to do
            scale = 1f / ((float) movieWidth / (float) maximumWidth);

            // The width always fills the available size; a 200x150 movie in a 400-wide, 250-high
            // spec gets scale 2 and height 300, capped to 250.
            this.movieWidth = maximumWidth;
            this.movieHeight = (int) (movieHeight * scale);
            if (this.movieHeight > maximumHeight) {
            	this.movieHeight = maximumHeight;
            }
            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        // Restarts the frame loop when the screen turns on, since a hidden view stopped requesting
        // frames.
        scheduleRedraw();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        scheduleRedraw();
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        setPaused(false);
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        this.setMovieResource(this.getResources().openRawResource(this.movieResId));
    }

    public void setMovieResource(InputStream stream) {
        movie = Movie.decodeStream(stream);
        setPaused(false);
    }

    public void setMovieResource(String path) {
        movie = Movie.decodeFile(path);
        setPaused(false);
    }

    public void setMovieTime(int time) {
        // While playing, the next onDraw overwrites this time from the clock; it only holds while
        // paused.
        movieTime = time;
        this.invalidate();
    }
    
	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}
	
    /**
     * Resuming clears all timing so playback restarts from frame 0; pausing shows pausedTime, and
     * the layout request makes onMeasure rerun for a new movie's size.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {        	
            resetTime();
        } else {
            movieTime = pausedTime;
        }
        invalidate();
        forceLayout();
        requestLayout();
    }
}
