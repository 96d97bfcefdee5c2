/*
 * Rejects a required argument with an IllegalArgumentException whose message is "<name> must be
 * specified" when it is null, a blank string, or an empty array, Collection or Map; any other
 * object passes unchanged.
 */
package old.com.pi1d.l6v.addgame;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Validators {
    public static void requireNotEmpty(Object obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException(name + " must be specified");
        }
        // Whitespace counts as empty, so "  " is rejected the same way as "".
        if (obj instanceof String && obj.toString().trim().length() == 0) {
            throw new IllegalArgumentException(name + " must be specified");
        }
        // Checked by reflection, so primitive arrays such as an empty int[] are rejected too.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            throw new IllegalArgumentException(name + " must be specified");
        }
        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            throw new IllegalArgumentException(name + " must be specified");
        }
        if ((obj instanceof Map) && ((Map) obj).isEmpty()) {
            throw new IllegalArgumentException(name + " must be specified");
        }
    }
}
