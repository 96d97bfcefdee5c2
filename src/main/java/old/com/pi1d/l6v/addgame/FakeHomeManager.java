package old.com.pi1d.l6v.addgame;

import android.content.Context;

/**
 * Whether the main screen came up as a stand-in home while a clone was launching; the main
 * screen skips its idle check once and clears the flag.
 */
public class FakeHomeManager {
    private static final FakeHomeManager instance = new FakeHomeManager();
    private volatile boolean fakeHome;

    public static FakeHomeManager getInstance() {
        return instance;
    }

    public boolean isFakeHome() {
        return fakeHome;
    }

    public void reset(Context context) {
        fakeHome = false;
    }
}
