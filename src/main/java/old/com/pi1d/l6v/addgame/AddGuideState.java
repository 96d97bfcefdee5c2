package old.com.pi1d.l6v.addgame;

/**
 * Set when the user taps "+", cleared (and reported) when the add it led to is over.
 */
public class AddGuideState {
    private static volatile boolean pending;

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }
}
