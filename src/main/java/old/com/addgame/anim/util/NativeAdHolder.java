/*
 * Inflates the bd_nativead layout from the app's own resources and keeps its root, media image and
 * action button in public fields for a caller to fill in. If that layout doesn't exist, all three
 * fields stay null, so callers must check layout before use.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import old.com.addgame.anim.util.resource.ResourceUtil;

public class NativeAdHolder {
    public ViewGroup layout;
    public ImageView mediaView;
    public TextView adButton;

    public NativeAdHolder(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = context.getResources().getIdentifier("bd_nativead", "layout", context.getPackageName());
        if (layoutId != 0) {
            // Inflated with no parent, so the result is a detached view tree that the caller still
            // has to add somewhere.
            layout = (ViewGroup) inflater.inflate(layoutId, null);
            mediaView = layout.findViewById(ResourceUtil.getViewId(context, "native_ad_media"));
            adButton = layout.findViewById(ResourceUtil.getViewId(context, "ad_but"));
        }

    }
}
