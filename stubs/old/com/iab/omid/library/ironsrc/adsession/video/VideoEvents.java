// Stand-in for OMID (ironSource build) adsession.video.VideoEvents: the video events of one session.
package old.com.iab.omid.library.ironsrc.adsession.video;

public class VideoEvents {
    private final old.com.iab.omid.library.ironsrc.adsession.a adSession;

    public VideoEvents(old.com.iab.omid.library.ironsrc.adsession.a adSession) {
        this.adSession = adSession;
    }
}
