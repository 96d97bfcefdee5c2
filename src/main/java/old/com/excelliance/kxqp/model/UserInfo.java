/*
 * Plain holder of one user's account and VIP fields: the Gmail address and display name, expiry,
 * VIP types, status, purchase tokens and two login flags. Only the token set and the login check
 * do anything beyond storing a value.
 */
package old.com.excelliance.kxqp.model;

import java.util.HashSet;
import java.util.Set;

/** The signed-in user and VIP state that UserSession keeps in "user_info". */
public class UserInfo {
    private String gmail;
    private String displayName;
    private long expireTime;
    private int vipType;
    /**
     * Starts at -1 rather than 0, so a fresh object reads as neither active (1) nor 0 until
     * setStatus is called.
     */
    private int status = -1;
    private int googleVipType;
    private String purchaseToken;
    /**
     * The getter hands out this live set, so tokens added through it change this object directly.
     */
    private Set<String> postedPurchaseTokenSet = new HashSet<>();
    private boolean signOnceVip;
    private boolean zmLoginStatus;

    public String getGmail() { return gmail; }
    public void setGmail(String gmail) { this.gmail = gmail; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
    public int getVipType() { return vipType; }
    public void setVipType(int vipType) { this.vipType = vipType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getGoogleVipType() { return googleVipType; }
    public void setGoogleVipType(int googleVipType) { this.googleVipType = googleVipType; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public Set<String> getPostedPurchaseTokenSet() { return postedPurchaseTokenSet; }
    /**
     * A null argument is replaced by an empty set, so getPostedPurchaseTokenSet never returns null
     * after this setter.
     */
    public void setPostedPurchaseTokenSet(Set<String> set) { this.postedPurchaseTokenSet = set != null ? set : new HashSet<String>(); }
    public boolean isSignOnceVip() { return signOnceVip; }
    public void setSignOnceVip(boolean signOnceVip) { this.signOnceVip = signOnceVip; }
    public boolean getZmLoginStatus() { return zmLoginStatus; }
    public void setZmLoginStatus(boolean zmLoginStatus) { this.zmLoginStatus = zmLoginStatus; }

    /** Signed in with Google: a Gmail address is known. */
    public boolean getGoogleLoginStatus() {
        // A null address and an empty string both count as signed out; displayName plays no part.
        return gmail != null && !gmail.isEmpty();
    }
}
