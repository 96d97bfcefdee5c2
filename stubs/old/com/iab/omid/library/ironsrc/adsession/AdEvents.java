// Stand-in for OMID (ironSource build) adsession.AdEvents: the impression events of one session.
package old.com.iab.omid.library.ironsrc.adsession;

public class AdEvents {
    private final a adSession;

    public AdEvents(a adSession) {
        this.adSession = adSession;
    }
}
