package old.com.pi1d.l6v;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's, not the app's: Robolectric 4.18.1's own WallpaperManager shadow needs a class of a later SDK
 * (android.app.wallpaper.WallpaperDescription) and does not load on SDK 35, so ChooseActivity, LoadActivity and
 * FloatWindowBigView could not start. This one answers as a phone with no readable wallpaper (the app then
 * shows gray). Registered for every test and the start command in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class NoWallpaperShadow {
    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return ReflectionHelpers.callConstructor(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        return null;
    }
}
