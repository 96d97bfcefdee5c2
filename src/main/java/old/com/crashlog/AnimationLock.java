package old.com.crashlog;

/**
 * Static UI-lock flags shared by the grid, the drag view, the scroller and the icon animations.
 * locked: an icon animation or a drag owns the touch stream (the scroller must not steal it).
 */
public class AnimationLock {
    public static boolean locked;
    public static boolean animating;
    public static boolean advAnimating;
    public static boolean animPending;
    public static boolean installing;
    public static boolean preToList;
    public static boolean hintShowing;
    public static boolean skipPause;
    public static boolean isStartExt;
    public static boolean arm64Mode;
    /** 0 = drag enabled; other values make the drag view pass touches through. */
    public static int state;
    /** -1 = idle, 0 = show the edit-position hint. */
    public static int editIconState = -1;
    /** Index of the grid item being edited, -1 = none. */
    public static int editIndex = -1;
    /** Space of the app being moved. */
    public static int moveUid;
}
