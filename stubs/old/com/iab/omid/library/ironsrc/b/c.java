// Stand-in for OMID (ironSource build) b.c: holds the application context the library was started with.
package old.com.iab.omid.library.ironsrc.b;

import android.content.Context;

public class c {
    private static final c INSTANCE = new c();
    private Context context;

    public static c a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context b() {
        return context;
    }
}
