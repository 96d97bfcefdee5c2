/*
 * Orders items by their sort-letter strings: "#" goes after every other key, and all other keys
 * compare lexicographically.
 */
package old.com.pi1d.l6v.addgame;

import java.util.Comparator;

import old.com.crashlog.GameDetail;

public class SortableItemComparator implements Comparator {

    public int compareKeys(String left, String right) {
        // For example, ("A", "#") gives -1, ("#", "A") gives 1, and two "#" keys are equal.
        if (right.equals("#")) {
            return left.equals("#") ? 0 : -1;
        } else if (left.equals("#")) {
            return 1;
        } else {
            return left.compareTo(right);
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareKeys(sortLetters(object1), sortLetters(object2));
    }

    /** CachedAppInfo and GameDetail (AppDetail) both carry sort letters. */
    private static String sortLetters(Object item) {
        // Anything that is not a GameDetail is cast to CachedAppInfo, so other types throw
        // ClassCastException.
        return item instanceof GameDetail ? ((GameDetail) item).getSortLetters() : ((CachedAppInfo) item).getSortLetters();
    }
}
