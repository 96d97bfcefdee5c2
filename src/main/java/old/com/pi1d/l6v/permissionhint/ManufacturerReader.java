/*
 * Reads the manufacturer system property by reflection and caches a lowercase, underscore-joined
 * form for the lookups in PhoneModelInfo.
 */
package old.com.pi1d.l6v.permissionhint;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class ManufacturerReader {
    public static String readManufacturer(Context context) {
        // Stays empty if the lookup fails with any exception other than IllegalArgumentException,
        // which is rethrown.
        String mManufacturer = "";
        ClassLoader cl;
        Class classSystemProperties;
        try {
            cl = context.getClassLoader();
            String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
            classSystemProperties = cl.loadClass(SYSTEM_PROPERTIES_CLASS);

            String SYSTEM_PROPERTIES_METHOD_GET = "get";
            Method getMethod = classSystemProperties.getMethod(SYSTEM_PROPERTIES_METHOD_GET, String.class, String.class);

            // The method is static, so the receiver argument is ignored; "" is returned when the
            // property is unset.
            Object objTV = getMethod.invoke(classSystemProperties, new Object[]{new String("ro.product.manufacturer"), new String("")});
            mManufacturer = (String) objTV;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }
        Log.v("Phone_Manufacturer", "Manufacturer:" + mManufacturer);
        return mManufacturer;
    }

    private static String cachedManufacturer;

    public static String getManufacturer(Context context) {
        if (cachedManufacturer == null) {
            // Computed once per process and kept even when empty; for example, "Some Brand"
            // becomes "some_brand".
            cachedManufacturer = readManufacturer(context).toLowerCase().replace(" ", "_");
        }
        return cachedManufacturer;
    }

}
