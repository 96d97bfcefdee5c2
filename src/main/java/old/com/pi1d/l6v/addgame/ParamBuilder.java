package old.com.pi1d.l6v.addgame;

import org.json.JSONObject;

/** Builds a JSON object string of statistics extras: getInstance().create().put(k, v).build(). */
public class ParamBuilder {
    private static final ParamBuilder instance = new ParamBuilder();
    private final JSONObject json = new JSONObject();

    public static ParamBuilder getInstance() {
        return instance;
    }

    /** A new, empty builder. */
    public ParamBuilder create() {
        return new ParamBuilder();
    }

    public ParamBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
            // a null key is left out
        }
        return this;
    }

    public String build() {
        return json.toString();
    }
}
