// Stand-in for OMID (ironSource build) adsession.AdSessionConfiguration: who owns the impression.
package old.com.iab.omid.library.ironsrc.adsession;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSessionConfiguration {
    private final String impressionOwner;

    public AdSessionConfiguration(String impressionOwner) {
        this.impressionOwner = impressionOwner;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Only impressionOwner; OMID also writes the video events owner.
            json.put("impressionOwner", impressionOwner);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
