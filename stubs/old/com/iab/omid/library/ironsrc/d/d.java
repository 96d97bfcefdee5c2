// Stand-in for OMID (ironSource build) d.d: the library's clock, in nanoseconds.
package old.com.iab.omid.library.ironsrc.d;

public class d {
    public static long a() {
        return System.nanoTime();
    }
}
