/*
 * Callback contract with one hook for data becoming empty and one for data changing.
 */
package old.com.addgame.anim.util;

public interface DataObserver {
    void onDataEmpty();

    void onDataChanged();
}
