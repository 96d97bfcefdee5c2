// Stand-in for OMID (ironSource build) adsession.AdSessionContext: partner, scripts and reference data
// of one session.
package old.com.iab.omid.library.ironsrc.adsession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSessionContext {
    private final Partner partner;
    private final List<VerificationScriptResource> resources;
    private final Map<String, VerificationScriptResource> injected = new HashMap<>();
    private final String customReferenceData;
    private final String type;

    public AdSessionContext(Partner partner, List<VerificationScriptResource> resources, String customReferenceData, String type) {
        this.partner = partner;
        this.resources = new ArrayList<>(resources);
        this.customReferenceData = customReferenceData;
        this.type = type;
        for (VerificationScriptResource r : resources) {
            injected.put(r.getVendorKey(), r);
        }
    }

    public Partner getPartner() {
        return partner;
    }

    public List<VerificationScriptResource> getVerificationScriptResources() {
        return resources;
    }

    public Map<String, VerificationScriptResource> getInjectedResourcesMap() {
        return injected;
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }

    public String getAdSessionContextType() {
        return type;
    }
}
