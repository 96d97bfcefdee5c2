// Stand-in for OMID (ironSource build) adsession.Partner: integration partner name and version.
package old.com.iab.omid.library.ironsrc.adsession;

public class Partner {
    private final String name;
    private final String version;

    public Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
