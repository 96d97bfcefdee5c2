// Stand-in for OMID (ironSource build) adsession.ErrorType.
package old.com.iab.omid.library.ironsrc.adsession;

public enum ErrorType {
    GENERIC, VIDEO
}
