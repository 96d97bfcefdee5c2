/*
 * Single-method callback interface whose onFinish takes no arguments and returns nothing.
 */
package old.com.pi1d.l6v.addgame;

public interface FinishListener {
    void onFinish();
}
