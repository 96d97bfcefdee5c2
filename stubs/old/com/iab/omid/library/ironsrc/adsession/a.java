// Stand-in for OMID (ironSource build) adsession.a, the ad session: carries its id.
package old.com.iab.omid.library.ironsrc.adsession;

import java.util.UUID;

public class a {
    private final String adSessionId = UUID.randomUUID().toString();

    public String getAdSessionId() {
        return adSessionId;
    }
}
