/*
 * Single-method callback that reports an outcome as a boolean through onResult.
 */
package old.com.pi1d.l6v.addgame;

public interface ResultListener {
    void onResult(boolean success);
}
