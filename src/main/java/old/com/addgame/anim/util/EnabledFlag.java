/*
 * A mutable boolean holder, on by default, shared by reference.
 */
package old.com.addgame.anim.util;

public class EnabledFlag {
    public boolean enabled = true;
}
