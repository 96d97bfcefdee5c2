package old.com.crashlog;

// The clone platform's process service: per space, the running clones ("pkg", "pss" in kB);
// whether a package runs in a space; stop a package in a space.
interface RemoteService {
    List getAppList(int type);
    boolean isRunning(String pkg, int uid);
    void killPackage(String pkg, int uid);
}
