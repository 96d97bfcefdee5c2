/*
 * A ViewPager subclass that only forwards the inflation constructor and adds no behavior.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CarouselViewPager extends ViewPager {

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
