/*
 * Abstract class holding a private static DecimalFormat whose "####" pattern prints whole numbers
 * without grouping separators.
 */
package old.com.pi1d.l6v.addgame;

import java.text.DecimalFormat;

public abstract class Formats {

    private static final DecimalFormat decimalFormat = new DecimalFormat("####");
}
