// Stand-in for play-services-ads 19.x com.google.android.gms.ads.reward.RewardItem.
package old.com.google.android.gms.ads.reward;

/**
 * Class here; SDK's is an interface.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
