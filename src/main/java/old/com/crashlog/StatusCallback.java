package old.com.crashlog;

/**
 * The engine-side app manager PlatSdk loads by name: told when a package leaves the platform.
 */
public interface StatusCallback {
    void remove(String packageName);
}
