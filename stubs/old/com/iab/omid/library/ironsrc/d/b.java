// Stand-in for OMID (ironSource build) d.b: JSON put that ignores a bad key.
package old.com.iab.omid.library.ironsrc.d;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
    public static void a(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException | NullPointerException e) {
            // a null key is dropped
        }
    }
}
