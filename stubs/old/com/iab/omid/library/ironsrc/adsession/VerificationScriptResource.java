// Stand-in for OMID (ironSource build) adsession.VerificationScriptResource: one verification script.
package old.com.iab.omid.library.ironsrc.adsession;

import java.net.URL;

public class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    /**
     * This accepts any values without checks, unlike the library's factory methods, which reject
     * an empty vendor key or a null URL.
     */
    public VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }
}
