/*
 * Reflection helpers that load classes through the static classLoader, build instances through a
 * matching declared constructor and invoke public methods by name. Each failure ends in a printed
 * stack trace and a null result, so callers must treat null as failure. The single-argument
 * overloads wrap one parameter type and value into arrays and delegate to the array versions.
 */
package old.com.pi1d.l6v.addgame;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
    /**
     * Loader for every lookup here; while it is null, Class.forName searches only the bootstrap
     * loader, which finds platform classes but not app classes.
     */
    public static ClassLoader classLoader = null;
    private static String TAG = "Reflecting";

    public static Class forName(String className) {
        Class cl = null;
        try {
            // initialize=false loads the class without running its static initialisers; a missing
            // class is logged and null is returned.
            cl = Class.forName(className, false, classLoader);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            logException(e);
            Log.d(TAG, className);
        }
        return cl;
    }

    public static Object newInstance(Class FragmentManager, Object supportFragmentManager, String className) {
        // Wraps one parameter type and value into single-element arrays for the array overload.
        Class[] paraTypes = new Class[]{FragmentManager};
        Object[] paraObjects = new Object[]{supportFragmentManager};
        return newInstance(paraTypes, paraObjects, className);
    }

    public static Object invokeMethod(Class FragmentManager, Object supportFragmentManger, String name, Object object) {
        Class[] paraTypes = new Class[]{FragmentManager};
        Object[] paraObjects = new Object[]{supportFragmentManger};
        return invokeMethod(paraTypes, paraObjects, name, object);
    }

    public static Object newInstance(Class[] paraTypes, Object[] paraObjects, String className) {
        Log.d("Reflecting", "share className = " + className);
        try {
            Class cls = Class.forName(className, false, classLoader);
            Constructor cons = cls.getDeclaredConstructor(paraTypes);
            return cons.newInstance(paraObjects);
        } catch (Exception e) {
            e.printStackTrace();
            logException(e);
        }
        return null;
    }

    public static Object invokeStatic(Class[] paraTypes, Object[] paraObjects, String name, Class cls) {
        Object object = null;
        try {
            Method method = null;
            try {
                method = cls.getMethod(name, paraTypes);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logException(e);
            }
            if (method == null) {
                return null;
            }
            // For a static method, Method.invoke ignores the receiver argument.
            object = method.invoke(cls, paraObjects);
            return object;
        } catch (IllegalAccessException e) {
            logException(e);
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            logException(e);
            return null;
        }
    }

    public static Object invokeMethod(Class[] paraTypes, Object[] paraObjects, String name, Object object) {
        try {
            // getMethod finds public methods only, including inherited ones; failures here print a
            // stack trace but skip logException.
            Method method = object.getClass().getMethod(name, paraTypes);
            return method.invoke(object, paraObjects);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void logException(Exception exception) {
        // Appending a space turns a null message or cause into the text "null " before logging.
        Log.e(TAG + "  getMessage", exception.getMessage() + " ");
        Log.e(TAG + "   getCause", exception.getCause() + " ");
        Log.e(TAG + "   getLocalizedMessage", exception.getLocalizedMessage() + " ");
    }
}
