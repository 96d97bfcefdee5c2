/*
 * Scrolls the page's ScrollView, found by resource name through the callback's activity, fully
 * down; SkuQueryCallback posts it 100 ms after revealing the quarter row.
 */
package old.com.pi1d.l6v.addgame;

import android.widget.ScrollView;

import old.com.addgame.anim.util.resource.ResourceUtil;

class ScrollToPriceRunnable implements Runnable {

    final SkuQueryCallback callback;

    ScrollToPriceRunnable(SkuQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 使用ScrollView滚动到底部
        ScrollView scrollView = callback.activity.findViewById(
                ResourceUtil.getViewId(callback.activity.context, "pay_scrollview"));
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
