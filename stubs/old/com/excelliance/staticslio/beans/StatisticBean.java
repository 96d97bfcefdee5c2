// Stand-in for the stats SDK's (staticslio) StatisticBean: the keys of one event.
package old.com.excelliance.staticslio.beans;

import org.json.JSONObject;

public class StatisticBean {
    public String description;
    private final JSONObject keys = new JSONObject();

    private void put(String key, Object value) {
        try {
            keys.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public void setPriKey1(int v) { put("priKey1", v); }
    public void setPriKey2(int v) { put("priKey2", v); }
    public void setPriKey3(int v) { put("priKey3", v); }
    public void setPriKey4(int v) { put("priKey4", v); }
    public void setIntKey0(int v) { put("intKey0", v); }
    public void setStringKey1(String v) { put("stringKey1", v); }
    public void setStringKey2(String v) { put("stringKey2", v); }
    public void setLongKey1(long v) { put("longKey1", v); }

    /** The stand-in has no server-side block list, so no event is forbidden. */
    public boolean isForbid() {
        return false;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("description", description == null ? JSONObject.NULL : description);
            object.put("keys", new JSONObject(keys.toString()));
        } catch (Exception ignored) {
        }
        return object;
    }
}
