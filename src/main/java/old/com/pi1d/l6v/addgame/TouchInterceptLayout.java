/*
 * Relative layout that can block touches to its children: while the public intercepting flag is
 * true, onInterceptTouchEvent claims every event for this view. After each measure pass it
 * searches its view tree depth-first for a PagedScrollView and stores it in contentView.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TouchInterceptLayout extends RelativeLayout {
    public PagedScrollView contentView;
    public String tag = "MyViewGroup";
    public boolean intercepting = false;

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void findContentView(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof PagedScrollView) {
                contentView = ((PagedScrollView) parent.getChildAt(i));
                break;
            } else if (parent.getChildAt(i) instanceof ViewGroup) {
                // Break leaves only the current level, so a later sibling match can replace one
                // found deeper; with no match the previous contentView is kept.
                findContentView(((ViewGroup) parent.getChildAt(i)));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        return intercepting;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findContentView(this);
    }
}
