package old.com.crashlog;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Base of the handlers a service hands its intents to: gives them the host's package manager,
 * package name and system services through the service's context.
 */
public class BaseIntentService {
    private final Context hostContext;

    public BaseIntentService(Context context) {
        this.hostContext = context;
    }

    public PackageManager getHostPackageManager() {
        return hostContext.getPackageManager();
    }

    public String getTargetPackageName() {
        return hostContext.getPackageName();
    }

    public Object getServiceByName(String name) {
        return hostContext.getSystemService(name);
    }
}
