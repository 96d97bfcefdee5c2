/*
 * Binds the app to a companion package, named by appending .b64 to its own package name, and
 * forwards calls to the RemoteService interface that package exposes. bind starts the connection,
 * but the interface arrives later in onServiceConnected, so callers check hasRemoteService first.
 * isRunning triggers a delayed bind when not yet connected. A disconnect or unbind resets the
 * state so that a later bind can connect again.
 */
package old.com.pi1d.l6v.addgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

import old.com.crashlog.RemoteService;

public class RemoteServiceConnector {

    private static RemoteServiceConnector instance;

    /**
     * The application context is kept, so the shared instance does not hold on to an activity.
     */
    private Context appContext;
    private RemoteService remoteService;
    /**
     * Result of the last bindService call; it stays true from then until a disconnect or unbind,
     * even before the interface has arrived.
     */
    private boolean bound = false;

    public RemoteServiceConnector(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; later callers get the same instance.
     */
    public static RemoteServiceConnector getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteServiceConnector(context);
        }
        return instance;
    }

    /**
     * Remote entries are added under keys that continue from the array's current size: a map
     * holding keys 0 to 2 receives two new entries at keys 3 and 4. Nothing is added when not
     * connected or when the remote call fails.
     */
    public void appendMaps(SparseArray<HashMap> maps, int type) {
        if (hasRemoteService()) {
            List<HashMap> list = null;
            try {
                list = getRemoteService().getAppList(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    maps.append(maps.size(), list.get(i));
                }
            }
        }
    }

    public boolean isHostApp() {
        // True in the host process; in the companion, whose package ends with .b64, bind returns
        // at once.
        return !appContext.getPackageName().endsWith(".b64");
    }

    private long lastBindTime = 0;

    public boolean isRecentlyBound() {
        long currentTimeMillis = System.currentTimeMillis();
        // Also true before any bind attempt, since lastBindTime starts at 0; otherwise true within
        // 500 ms of the last attempt.
        return (currentTimeMillis - lastBindTime < 500) ||  lastBindTime == 0;
    }

    /**
     * Returns false both when the remote call fails and when not connected. When not connected,
     * each call starts a thread that binds after 500 ms, and the guards in bind stop repeated
     * binding once one bindService has succeeded.
     */
    public boolean isRunning(String pkg, int uid) {
        Log.d("Connect64Helper", "isRunning_64 hasBinder = " + hasRemoteService());

        if (hasRemoteService()) {
            try {
                boolean running = getRemoteService().isRunning(pkg, uid);
                Log.d("Connect64Helper", "isRunning = " + running);
                return running;
            } catch (RemoteException e) {
                Log.e("Connect64Helper", "ex =", e);
            }
        } else {
            // Not connected yet: try to bind shortly afterwards
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bind();
                }
            }.start();
        }
        return false;
    }

    private ServiceConnection serviceConnection;

    public void bind() {
        if (!isHostApp() || remoteService != null || bound) {
            return;
        }

        // Created once and reused, so unbind passes the same connection object that bindService
        // registered.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    remoteService = RemoteService.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing both fields lets the guard in bind allow a fresh bind.
                    remoteService = null;
                    bound = false;
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    remoteService = null;
                    bound = false;
                }
            };
        }
        String packageName = appContext.getPackageName() + ".b64";
        Intent intent = new Intent(packageName + ".action.process.64");
        intent.setPackage(packageName);
        try {
            // Set before binding, so isRecentlyBound counts every attempt, including ones that
            // throw.
            lastBindTime = System.currentTimeMillis();
            bound = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RemoteService getRemoteService() {
        return remoteService;
    }

    public boolean hasRemoteService() {
        return remoteService != null;
    }

    /**
     * Unbinds while bound or connected, so that a later bind() connects again.
     */
    public void unbind() {
        if (bound || remoteService != null) {
            try {
                appContext.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        remoteService = null;
        bound = false;
    }
}
