package old.com.pi1d.l6v.addgame;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of packages handed over for import in assistant mode (read by the main screen on
 * resume instead of the intent's "pkgs" extra). Emptied once the main screen has resumed with it.
 */
public class PendingImportManager {
    private static final PendingImportManager instance = new PendingImportManager();
    private final List<String> pendingPackages = new ArrayList<>();
    private boolean notAccelerated;

    public static PendingImportManager getInstance() {
        return instance;
    }

    public synchronized List<String> getPendingPackages() {
        return new ArrayList<>(pendingPackages);
    }

    /** Whether the queued apps came without acceleration (reported with the add statistics). */
    public boolean isNotAccelerated() {
        return notAccelerated;
    }

    public synchronized void onHostResume() {
        pendingPackages.clear();
        notAccelerated = false;
    }
}
