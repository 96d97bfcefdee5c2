// Stand-in for the injected click-hook SDK (com.sgame.android.HookedClickListenerProxy): it wraps a
// view's click listener in a proxy that counts the click and then calls the original listener, so
// the app's own click handling runs unchanged.
package com.sgame.android;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HookedClickListenerProxy implements View.OnClickListener {

    /** Clicks that passed through a hooked listener. */
    public static int clickCount;

    private final View.OnClickListener original;

    private HookedClickListenerProxy(View.OnClickListener original) {
        this.original = original;
    }

    @Override
    public void onClick(View v) {
        clickCount++;
        original.onClick(v);
    }

    /** Wraps the listener the view has now; a view with none, or one already hooked, is left alone. */
    public static void hookOnClickListener(View view) {
        try {
            Method getInfo = View.class.getDeclaredMethod("getListenerInfo");
            getInfo.setAccessible(true);
            Object info = getInfo.invoke(view);
            Field field = info.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            View.OnClickListener listener = (View.OnClickListener) field.get(info);
            if (listener != null && !(listener instanceof HookedClickListenerProxy)) {
                field.set(info, new HookedClickListenerProxy(listener));
            }
        } catch (Exception e) {
            // The listener stays as it is.
        }
    }
}
