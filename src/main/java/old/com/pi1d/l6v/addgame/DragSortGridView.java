/*
 * Implements a grid of app shortcuts that lays out at full content height inside an outer scroll
 * view, draws separator lines whose thickness animates into and out of an edit mode, and lets the
 * user reorder cells by long-press dragging. A touch down records coordinates and a snapshot of
 * the touched cell, then schedules a long-press runnable; when it fires, a floating copy of the
 * cell is added through the WindowManager and the original cell is dimmed. Each later move
 * repositions that copy and runs slide animations that shift the cells between the old and new
 * slot, after which the adapter updates its data; it also posts an auto-scroll runnable that
 * scrolls the outer view near the screen edges. On release the overlay is removed and, if the
 * final slot differs from the starting one, the move is recorded in list-index terms. Static flags
 * on AnimationLock are shared with other code: a nonzero state bypasses all drag handling, and a
 * state of -1 aborts a drag in progress.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import old.com.excelliance.kxqp.ui.InitialData;
import old.com.crashlog.AnimationLock;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.platform.game.GameHelper;

public class DragSortGridView extends GridView {
    private Vibrator vibrator;
    private boolean logEnabled = true;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragWindowParams;
    private Bitmap dragBitmap;
    private ImageView dragImageView;
    private int downX;
    private int downY;
    private int downRawX, downRawY;
    private int moveX;
    private int moveY;
    private int moveRawX, moveRawY;
    /**
     * Distance from the touched cell's left edge to the touch point, so the floating image keeps
     * the grabbed spot under the finger; dragOffsetY is the same for the top edge.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Filled from the "w,h" string in the constructor; if parsing fails they stay 0, and the
     * scroll borders derived from screenHeight become 0.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    private int statusBarHeight;
    /**
     * touchPosition is the cell under the down event; firstPosition is where the drag began;
     * dragPosition is the dragged item's slot after the last completed reorder; tempPosition is
     * the slot it is heading to.
     */
    private int touchPosition;
    private int dragPosition;
    private int firstPosition;
    private int itemWidth;
    private int columnCount;
    private int itemHeight;
    private AppShortcutGridAdapter adapter;
    private Context context;
    private boolean isDragging = false;
    private View dragView = null;
    private List<AppInfo> appInfoList;
    private AnimatedScrollView scroller;
    private Handler scrollHandler = new Handler();
    /**
     * Raw screen Y values: below downScrollBorder or above upScrollBorder, the auto-scroll
     * runnable scrolls the outer view.
     */
    private int downScrollBorder;
    private int upScrollBorder;
    private boolean longPressPending = false;
    private boolean animating = false;
    private int tempPosition;
    /**
     * String form of the animation started on the last shifted cell, used in the shared listener
     * to recognise when that cell's animation starts and ends.
     */
    private String lastAnimationKey;
    private Animation reverseAnimation;
    /**
     * 1 when the finger is below its starting raw Y, -1 when it is at or above it; auto-scroll
     * only moves in the matching direction.
     */
    private int scrollDirection = 0;
    private int startRawY;
    /**
     * Set by stopDrag so that a reorder animation ending after release does not dim a cell again.
     */
    private boolean dragItemHidden = false;
    private boolean deleteState;

    public DragSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Field initializers run before this constructor body, so these conversions see the raw dp
        // values 2, 8 and 2.
        strokeStep = ResourceUtil.dpToPx(context, strokeStep);
        minStrokeWidth = ResourceUtil.dpToPx(context, minStrokeWidth);
        maxStrokeWidth = ResourceUtil.dpToPx(context, maxStrokeWidth);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            statusBarHeight = ResourceUtil.getStatusBarHeight();
            // getScreenSize is parsed as "width,height", so index 1 is the height and index 0 is
            // the width.
            screenHeight = Integer.parseInt(GameHelper.getScreenSize(context).split(",")[1]);
            screenWidth = Integer.parseInt(GameHelper.getScreenSize(context).split(",")[0]);
        } catch (Exception e) {
            logDebug("e" + e);
        }
        // The separator color comes from a color resource looked up by name in the app package.
        int privColor = context.getResources().getIdentifier("priv_main_color_bg", "color", context.getPackageName());
        splitLineColor = getContext().getResources().getColor(privColor);
        // A transparent selector hides the default pressed highlight, which would otherwise show
        // under the dimmed cell during a drag.
        setSelector(new ColorDrawable(0));
    }

    /**
     * Called on every measure pass to bind the adapter, its data list and the outer scroller
     * lazily. When the adapter is still null, this pass only fetches it, so appInfoList is filled
     * on a later pass; until both are set, isValidPosition rejects every position and no drag can
     * start. The scroller is found by resource name in the hosting Activity, so the context is
     * cast to Activity.
     */
    private void bindViews() {
        if (adapter != null) {
            if (appInfoList == null)
                appInfoList = adapter.getAppInfoList();
        } else {
            adapter = (AppShortcutGridAdapter) getAdapter();
        }
        if (scroller == null) {
            int id = context.getResources().getIdentifier("main_scroller", "id", context.getPackageName());
            if (id > 0)
                scroller = (AnimatedScrollView) ((Activity) context).findViewById(id);
        }
    }

    /**
     * Shifts the items between the dragged position and the position under the touch point,
     * then moves the dragged item to its new place.
     */
    private void animateReorder(final int touchx, final int touchY) {
        // Touch coordinates are in this grid's space; the same slot, no cell, or a slot outside
        // the data range ends the call without animating.
        int position = this.pointToPosition(touchx, touchY);
        if (position == dragPosition || position == -1 || !isValidPosition(position)) {
            return;
        }
        final int firstPos = dragPosition;
        tempPosition = position;
        // getChildAt takes an index among visible children, so adapter positions are made relative
        // to the first visible position.
        final View newChild = getChildAt(tempPosition - getFirstVisiblePosition());
        final View oldChild = getChildAt(firstPos - getFirstVisiblePosition());
        int effectCount = tempPosition - firstPos;
        logDebug("effectCount:" + effectCount);
        if (effectCount == 0) {
            return;
        }
        // Each ratio is 1, which under RELATIVE_TO_SELF in createMoveAnimation means one whole
        // cell width or height. backX and backY collect the offset the dragged cell itself needs
        // to reach the target slot.
        float xStep = (float) itemWidth / itemWidth,
                yStep = (float) itemHeight / itemHeight, backY = 0, backX = 1;
        // Each cell between the dragged slot and the target slides one slot toward the dragged
        // slot. Example with 3 columns, dragging from 1 to 4: cell 2 is on the same row and moves
        // x -1; cell 3 starts a row and moves x +2, y -1, setting backX 0 and backY 1; cell 4
        // moves x -1. The dragged cell then moves 0 across and 1 down.
        for (int pos = 1; pos <= Math.abs(effectCount); pos++) {
            float xMove;
            float yMove;
            int offset;
            if (effectCount > 0) {
                if ((firstPos + pos) / columnCount == firstPos / columnCount) {
                    xMove = -xStep;
                    if (backY == 0) {
                        backX = xStep;
                        yMove = 0;
                        backY = 0;
                    } else {
                        yMove = 0;
                    }
                } else if ((firstPos + pos) % columnCount == 0) {
                    xMove = 2 * xStep;
                    yMove = -yStep;
                    backY = yStep;
                    backX = 0;
                } else {
                    xMove = -xStep;
                    if (backY == 0) {
                        backX = xStep;
                        yMove = 0;
                        backY = 0;
                    } else {
                        yMove = 0;
                    }
                }
                // For a forward move of exactly two slots, the dragged cell's offset is set to one
                // row down and one width left.
                if (pos == 2 && effectCount == pos) {
                    backY = yStep;
                    backX = -1;
                }
                offset = pos;
            } else {
                offset = -pos;
                // Backward moves mirror the forward case: cells slide right, and a cell in the
                // last column drops to the start of the row below.
                if (firstPos / columnCount == (firstPos + offset) / columnCount) {
                    if (backY == 0) {
                        backX = -xStep;
                        xMove = xStep;
                        yMove = 0;
                        backY = 0;
                    } else {
                        xMove = xStep;
                        yMove = 0;
                    }
                } else if ((firstPos + offset + 1) % columnCount == 0) {
                    xMove = -2 * xStep;
                    backY = -yStep;
                    yMove = yStep;
                    backX = 0;
                } else {
                    if (backY == 0) {
                        backX = -xStep;
                        xMove = xStep;
                        yMove = 0;
                        backY = 0;
                    } else {
                        xMove = xStep;
                        yMove = 0;
                    }
                }
                // Mirror of the two-slot rule above: one row up and one width right.
                if (offset == -2 && effectCount == offset) {
                    backY = -yStep;
                    backX = 1;
                }
            }
            final ViewGroup target = (ViewGroup) getChildAt(offset + firstPos - getFirstVisiblePosition());
            final ViewGroup oldTarget = (ViewGroup) getChildAt(firstPos - getFirstVisiblePosition());
            final Animation moveAnimation = createMoveAnimation(xMove, yMove);
            target.startAnimation(moveAnimation);
            // Only the cell at the target slot gets its animation recorded as the key and a return
            // animation built for the dragged cell.
            if (offset + firstPos == tempPosition) {
                lastAnimationKey = target.getAnimation().toString();
                reverseAnimation = createMoveAnimation(backX, backY);
            }
            // One listener per shifted cell; it is also attached to the return animation, whose
            // string form never matches the key.
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Marks a reorder in progress so updateDragImage and auto-scroll do not start
                    // another until the last animation ends.
                    animating = true;
                    // When the target cell starts moving, the dragged cell starts moving toward
                    // the target slot at the same time.
                    if (animation.toString().equalsIgnoreCase(lastAnimationKey)) {
                        if (reverseAnimation != null) {
                            reverseAnimation.setAnimationListener(this);
                            oldTarget.startAnimation(reverseAnimation);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation arg0) {

                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation arg0) {
                    target.clearAnimation();
                    // Only the end of the target cell's animation commits the reorder: the adapter
                    // changes its data between the two slots, dragPosition moves to the target,
                    // every child drops its fill-after offset, and the data change is signalled so
                    // cells redraw at their new places.
                    if (arg0.toString().equalsIgnoreCase(lastAnimationKey)) {
                        oldTarget.clearAnimation();
                        logDebug("tempPosition  " + tempPosition + "  mDragPosition  " + firstPos);
                        adapter.refreshList(tempPosition, firstPos);
                        dragPosition = tempPosition;
                        animating = false;
                        oldChild.setVisibility(View.VISIBLE);
                        oldChild.setAlpha(1);
                        // While the drag is still active, the cell now at the target slot, which
                        // shows the dragged item, stays dimmed.
                        if (!dragItemHidden) {
                            newChild.setAlpha(0.3f);
                        }
                        for (int index = 0; index < getChildCount(); index++) {
                            View view = getChildAt(index);
                            if (view != null) {
                                view.clearAnimation();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Shows the snapshot in its own window at the raw touch point minus the grab offset; the
     * status bar height is subtracted because y is measured below it. The window cannot take focus
     * or touches, so move events keep reaching the grid.
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        logDebug("bitmap " + bitmap);
        dragWindowParams = new WindowManager.LayoutParams();
        dragWindowParams.format = PixelFormat.TRANSLUCENT;
        dragWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragWindowParams.x = x - dragOffsetX;
        dragWindowParams.y = y - dragOffsetY - statusBarHeight;
        dragWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(this.getContext());
        dragImageView.setImageBitmap(bitmap);
        WindowManager.LayoutParams imageSize = new WindowManager.LayoutParams();
        imageSize.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(imageSize);
        windowManager.addView(dragImageView, dragWindowParams);
    }


    private void logDebug(String msg) {
        if (logEnabled) {
            Log.d("MyGridView", " MSG:  " + msg);
        }
    }

    /**
     * A position is valid when it lies within the data list, shifted by one when the adapter
     * reserves a leading cell. Example: 5 apps with needAddPriv set gives valid positions 1 to 5,
     * so position 0 is never dragged or dropped onto.
     */
    private boolean isValidPosition(int position) {
        if (appInfoList == null || adapter == null) return false;
        int check = 0;
        if (position >= (adapter.needAddPriv ? 1 : 0)) {
            check++;
        }
        if (position <= appInfoList.size() - 1 + (adapter.needAddPriv ? 1 : 0)) {
            check++;
        }
        if (check == 2) {
            logDebug("check  " + check);
            return true;
        }
        return false;

    }

    /**
     * Tests a point against a child's bounds in this grid's coordinates, edges included.
     */
    private boolean isInsideView(View v, int x, int y) {
        int left = v.getLeft();
        int top = v.getTop();
        return x >= left && x <= left + v.getWidth()
                && y >= top && y <= top + v.getHeight();
    }

    /**
     * The null check lets this run more than once per drag.
     */
    private void removeDragImage() {
        logDebug("removeDragImage  mDragImageView : " + dragImageView);
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Moves the floating image with the finger, then tries a reorder at the grid coordinates
     * unless one is animating, and posts auto-scroll for edge scrolling.
     */
    private void updateDragImage() {
        dragWindowParams.x = moveRawX - dragOffsetX;
        dragWindowParams.y = moveRawY - dragOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragWindowParams);
        if (!animating) {
            animateReorder(moveX, moveY);
        }
        scrollHandler.post(autoScrollRunnable);
    }

    /**
     * Ends a drag: restores the cell at the target slot, removes the overlay and, only if the item
     * left its first slot for a valid one, records the move. Subtracting the reserved leading cell
     * turns grid positions into list indexes, e.g. positions 1 and 4 become 0 and 3.
     */
    private void stopDrag() {
        View view = getChildAt(tempPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            dragItemHidden = true;
        }
        removeDragImage();
        logDebug("tempPosition " + tempPosition + " mDragPosition " + dragPosition + "  mFirstPosition " + firstPosition);
        if (tempPosition == firstPosition || tempPosition == -1 || !isValidPosition(tempPosition)) {
            dragView = null;
            return;
        }
        int fromIndex = firstPosition - (adapter.needAddPriv ? 1 : 0);
        int endIndex = tempPosition - (adapter.needAddPriv ? 1 : 0);
        InitialData.getInstance(context).recordMove(fromIndex, endIndex,0);
        dragView = null;
    }

    /**
     * RELATIVE_TO_SELF makes 1.0 one width or height of the animated cell. Fill-after keeps the
     * cell at its shifted place until clearAnimation, so cells do not snap back before the adapter
     * reorders.
     */
    public Animation createMoveAnimation(float xMove, float yMove) {
        TranslateAnimation cta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, xMove,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, yMove
        );
        cta.setFillAfter(true);
        cta.setDuration(300);
        return cta;
    }


    private Paint linePaint;
    int splitLineColor = 0;
    /**
     * Message 0 widens the separators by one step and message 1 narrows them; each invalidate
     * leads to another dispatchDraw, which posts the next message until the limit is reached.
     */
    Handler strokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    strokeWidth += strokeStep;
                    linePaint.setStrokeWidth(strokeWidth);
                    invalidate();
                    break;
                case 1:
                    strokeWidth -= strokeStep;
                    linePaint.setStrokeWidth(strokeWidth);
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };
    private float strokeStep = 2;
    private float maxStrokeWidth = 8;
    private float minStrokeWidth = 2;
    private float strokeWidth = minStrokeWidth;
    private long longPressDelay = 1000;

    public void setDeleState(boolean state) {
        this.deleteState = state;
    }

    public void setSpliteLineColor(int color) {
        splitLineColor = color;
    }

    /**
     * Draws separators after the children. The column count is derived from the first child's
     * width and is also used by animateReorder.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        columnCount = getWidth() / view.getWidth();
        if (columnCount == 0) {
            return;
        }
        linePaint.setColor(splitLineColor);
        // Grid lines grow thicker step by step in edit/delete mode and shrink back afterwards
        if ((MainActivity.exitOnBack || deleteState)) {
            if (strokeWidth < maxStrokeWidth) {
                strokeHandler.sendEmptyMessageDelayed(0, 10);
            }
        } else {
            if (strokeWidth > minStrokeWidth) {
                strokeHandler.sendEmptyMessageDelayed(1, 10);
            } else {
                linePaint.setStrokeWidth(minStrokeWidth);
                strokeWidth = minStrokeWidth;
            }
        }
        // Cells in the last column get only a bottom line, cells in a partly filled last row only
        // a right line, all others both. Example: 7 cells in 3 columns gives 7 % 3 = 1, so only
        // cell 7 is in the last row.
        for (int currPosition = 0; currPosition < childCount; currPosition++) {
            View currView = getChildAt(currPosition);
            if (currView == null) {
                continue;
            }
            if ((currPosition + 1) % columnCount == 0) {
                canvas.drawLine(currView.getLeft(), currView.getBottom(),
                        currView.getRight(), currView.getBottom(),
                        this.linePaint);
            } else if ((currPosition + 1) > childCount - childCount % columnCount) {
                canvas.drawLine(currView.getRight(), currView.getTop(),
                        currView.getRight(), currView.getBottom(),
                        this.linePaint);

            } else {
                canvas.drawLine(currView.getRight(), currView.getTop(),
                        currView.getRight(), currView.getBottom(),
                        this.linePaint);
                canvas.drawLine(currView.getLeft(), currView.getBottom(),
                        currView.getRight(), currView.getBottom(),
                        this.linePaint);
            }
        }
        // Continues vertical lines across the empty slots of a partly filled last row; with 7
        // cells in 3 columns, two lines are drawn, at the last cell's right edge and one width
        // further.
        if (childCount % columnCount != 0) {
            for (int index = 0; index < columnCount - childCount % columnCount; index++) {
                View view1 = getChildAt(childCount - 1);
                if (view1 == null) continue;
                canvas.drawLine(view1.getRight() + view1.getWidth() * index, view1.getTop(),
                        view1.getRight() + view1.getWidth() * index, view1.getBottom(),
                        linePaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While AnimationLock.state is nonzero, touches get the default GridView handling and no
        // drag starts.
        if (AnimationLock.state != 0) return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scroller != null) {
                    AnimationLock.locked = true;
                }
                longPressPending = true;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                startRawY = downRawY;
                // pointToPosition returns -1 when no cell is hit, which equals INVALID_POINTER_ID.
                touchPosition = pointToPosition(downX, downY);
                logDebug("create bitmap " + isValidPosition(touchPosition));
                if (touchPosition == MotionEvent.INVALID_POINTER_ID || !isValidPosition(touchPosition)) {
                    return true;
                }
                dragView = getChildAt(touchPosition - getFirstVisiblePosition());
                if (dragView == null) return true;
                // Removing before posting leaves one pending long press; it fires after
                // longPressDelay, 1000 ms, unless the finger lifts or leaves the cell first.
                scrollHandler.removeCallbacks(longPressRunnable);
                scrollHandler.postDelayed(longPressRunnable, longPressDelay);
                itemWidth = dragView.getRight() - dragView.getLeft();
                itemHeight = dragView.getBottom() - dragView.getTop();
                // Grab offset of the touch within the cell, kept so the floating image does not
                // jump when it appears.
                dragOffsetY = downY - dragView.getTop();
                dragOffsetX = downX - dragView.getLeft();
                // Borders at three quarters and one quarter of the screen height; with a height of
                // 1920 they are 1440 and 480.
                if (scroller != null) {
                    downScrollBorder = screenHeight * 3 / 4;
                    upScrollBorder = screenHeight / 4;
                }
                ViewGroup root = (ViewGroup) dragView;
                int rescourceId = context.getResources().getIdentifier("root_relative", "id", context.getPackageName());
                // The snapshot is copied from the drawing cache of the cell's "root_relative"
                // child, so it stays usable after the cache is disabled.
                if (rescourceId > 0) {
                    View target = root.findViewById(rescourceId);
                    target.destroyDrawingCache();
                    target.setDrawingCacheEnabled(true);
                    target.buildDrawingCache();
                    dragBitmap = Bitmap.createBitmap(target.getDrawingCache());
                    target.setDrawingCacheEnabled(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (scroller != null) {
                    AnimationLock.locked = false;
                }
                longPressPending = false;
                scrollHandler.removeCallbacks(longPressRunnable);
                scrollHandler.removeCallbacks(autoScrollRunnable);
                // Pending runnables are removed before the up event is forwarded, so no long press
                // or scroll fires after release.
                return onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    return true;
                }
                // Moving off the cell before the long press fires cancels it, so the gesture
                // cannot turn into a drag.
                if (!isInsideView(dragView, (int) ev.getX(), (int) ev.getY()) && longPressPending) {
                    scrollHandler.removeCallbacks(longPressRunnable);
                    longPressPending = false;
                }
                return onTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large makes GridView measure every row, so the grid takes its
        // full height inside the outer scroller; the shift keeps the size within the bits a
        // MeasureSpec can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        bindViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling only applies once the long press has fired and the overlay exists;
        // otherwise GridView handles the event.
        if (isDragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A lock state of -1 during a drag ends it at once and stops its runnables.
                    if (AnimationLock.state == -1) {
                        scrollHandler.removeCallbacks(longPressRunnable);
                        scrollHandler.removeCallbacks(autoScrollRunnable);
                        stopDrag();
                        return true;
                    }
                    if (dragView == null) return true;
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    moveRawX = (int) ev.getRawX();
                    moveRawY = (int) ev.getRawY();
                    // Moves of 2 pixels or less from the down point are ignored, so finger jitter
                    // does not reorder cells.
                    if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                        if (moveRawY - startRawY > 0) {
                            scrollDirection = 1;
                        } else {
                            scrollDirection = -1;
                        }
                        updateDragImage();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    logDebug("ACTION_UP........" + dragView);
                    if (dragView == null) return true;
                    stopDrag();
                    isDragging = false;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Runs after the long-press delay: starts the drag at the touched slot, vibrates for 50 ms,
     * dims the original cell and shows the snapshot at the down point.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isDragging = true;
            dragItemHidden = false;
            dragPosition = touchPosition;
            firstPosition = dragPosition;
            tempPosition = dragPosition;
            vibrator.vibrate(50);
            if (dragView != null && dragBitmap != null) {
                dragView.setVisibility(View.VISIBLE);
                dragView.setAlpha(0.3f);
                showDragImage(dragBitmap, downRawX, downRawY);
            }
        }
    };
    /**
     * While the finger stays past a border and moves toward it, scrolls the outer view 50 pixels
     * and re-posts itself every 50 ms. Since content moves under a still finger, it also tries a
     * reorder at the last grid coordinates.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            logDebug("moveRawY " + moveRawY + "  mUpScrollBorder " + upScrollBorder + "  mDownScrollBorder " + downScrollBorder + "  orientation  " + scrollDirection);
            int yMove = 0;
            if (moveRawY < upScrollBorder && scrollDirection == -1) {
                yMove = -50;
                scrollHandler.removeCallbacks(autoScrollRunnable);
                scrollHandler.postDelayed(autoScrollRunnable, 50);
            } else if (moveRawY > downScrollBorder && scrollDirection == 1) {
                yMove = 50;
                scrollHandler.removeCallbacks(autoScrollRunnable);
                scrollHandler.postDelayed(autoScrollRunnable, 50);
            } else {
                yMove = 0;
                scrollHandler.removeCallbacks(autoScrollRunnable);
            }
            if (scroller != null) {
                scroller.scrollBy(0, yMove);
                if (!animating) {
                    animateReorder(moveX, moveY);
                }
            }
        }
    };

}
