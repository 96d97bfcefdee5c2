package old.com.pi1d.l6v.addgame;

import java.util.Comparator;

public class SortableItemComparator implements Comparator {

    /**
     * Items whose sort letters are "#" come after every other item. The rest are ordered by their
     * sort letters as strings.
     */
    public int compareKeys(CachedAppInfo left, CachedAppInfo right) {
        if (right.getSortLetters().equals("#")) {
            return -1;
        } else if (left.getSortLetters().equals("#")) {
            return 1;
        } else {
            return left.getSortLetters().compareTo(right.getSortLetters());
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        CachedAppInfo left = (CachedAppInfo) object1;
        CachedAppInfo right = (CachedAppInfo) object2;
        return compareKeys(left, right);
    }
}
