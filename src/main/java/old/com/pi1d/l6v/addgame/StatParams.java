/*
 * Holds the statistics group and index as process-wide static values, set by PayDialog and read by
 * PayStatistics; both start at 1.
 */
package old.com.pi1d.l6v.addgame;

public class StatParams {
    private static int group = 1;
    private static int index = 1;

    public static int getGroup() {
        return group;
    }

    public static void setGroup(int g) {
        group = g;
    }

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int i) {
        index = i;
    }
}
