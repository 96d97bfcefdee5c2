/*
 * Callback that delivers a single int result to its implementer.
 */
package old.com.addgame.anim.util;

/**
 * 整形回调接口
 */
public interface IntCallback {
    void onResult(int result);
}
