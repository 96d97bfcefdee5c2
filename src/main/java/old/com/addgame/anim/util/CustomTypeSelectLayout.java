/*
 * A RelativeLayout whose four option rows work as a single-choice selector that may also be left
 * empty: clicking a row shows its check image and hides the others, and clicking the checked row
 * clears it. Child views are looked up by resource name on the first dispatchDraw, so the check
 * fields, getSelectedType and hideAllChecks work only after the first draw. onClick dispatches on
 * the numeric string tag each clickable view gets: 1 to 4 are the rows, 5 is the back image, which
 * dismisses the dialog passed to setDialog, and 6 is the name field, which changes how the content
 * layout is centered. getTypeIndex maps the same type strings to 1 to 4.
 */
package old.com.addgame.anim.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CustomTypeSelectLayout extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private EditText nameEdit;
    private ImageView imageBack;
    private RelativeLayout photoLayout;
    private RelativeLayout editLayout;
    private RelativeLayout gameLayout;
    private RelativeLayout calendarLayout;
    private RelativeLayout allViewLayout;
    private ImageView photoCheck;
    private ImageView editCheck;
    private ImageView gameCheck;
    private ImageView calendarCheck;
    private String packageName;
    /**
     * Guards initViews, because dispatchDraw runs on every redraw but lookups and listeners must
     * be set once.
     */
    private boolean initialized = false;
    private Dialog dialog;

    public CustomTypeSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTypeSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * Tags must be numeric strings, since onClick parses them with Integer.valueOf.
     */
    private View findAndTagView(String resName, String tag) {
        View view = findViewByName(resName);
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    private View findViewByName(String resName) {
        // The id is resolved by name in the context's own package each time this is called.
        int id = context.getResources().getIdentifier(resName, "id", packageName);
        return findViewById(id);
    }

    private void initViews() {
        if (initialized) {
            return;
        }
        initialized = true;
        photoLayout = (RelativeLayout) findAndTagView("dialog_photo_lay", "1");
        editLayout = (RelativeLayout) findAndTagView("dialog_edit_lay", "2");
        gameLayout = (RelativeLayout) findAndTagView("dialog_game_lay", "3");
        calendarLayout = (RelativeLayout) findAndTagView("dialog_calendar_lay", "4");
        imageBack = (ImageView) findAndTagView("dialog_image_back", "5");
        nameEdit = (EditText) findAndTagView("pop_name_edit", "6");
        allViewLayout = (RelativeLayout) findViewByName("all_view_relative");
        photoCheck = (ImageView) findViewByName("dialog_photo_check");
        editCheck = (ImageView) findViewByName("dialog_edit_check");
        gameCheck = (ImageView) findViewByName("dialog_game_check");
        calendarCheck = (ImageView) findViewByName("dialog_calendar_check");
    }

    /**
     * The parameter shadows the field and holds a type string, not a package: custom_game gives 3,
     * and unknown or null input gives 0, because equals is called on the literal.
     */
    public int getTypeIndex(String packageName) {
        if ("custom_photo".equals(packageName)) {
            return 1;
        } else if ("custom_edit".equals(packageName)) {
            return 2;

        } else if ("custom_game".equals(packageName)) {
            return 3;
        } else if ("custom_calendar".equals(packageName)) {
            return 4;
        }
        return 0;
    }

    public String getSelectedType() {
        // Checks photo, edit, game, then calendar and returns the first visible one; null when
        // none is checked.
        return photoCheck.getVisibility() == View.VISIBLE ? "custom_photo" : editCheck.getVisibility() == View.VISIBLE ? "custom_edit" : gameCheck.getVisibility() == View.VISIBLE ? "custom_game" : calendarCheck.getVisibility() == View.VISIBLE ? "custom_calendar" : null;
    }

    public void hideAllChecks() {
        calendarCheck.setVisibility(View.GONE);
        gameCheck.setVisibility(View.GONE);
        editCheck.setVisibility(View.GONE);
        photoCheck.setVisibility(View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after super has drawn; the first pass wires up the children, so clicks and checks
        // work only from then on.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only views registered by findAndTagView get this listener, and each of them carries a
        // numeric tag.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 1:
                // Example: with photo checked, tapping edit (tag 2) hides every check and shows
                // editCheck; tapping edit again hides it and nothing is selected.
                if (photoCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    photoCheck.setVisibility(View.VISIBLE);
                } else {
                    photoCheck.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (editCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    editCheck.setVisibility(View.VISIBLE);
                } else {
                    editCheck.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (gameCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    gameCheck.setVisibility(View.VISIBLE);
                } else {
                    gameCheck.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (calendarCheck.getVisibility() != View.VISIBLE) {
                    hideAllChecks();
                    calendarCheck.setVisibility(View.VISIBLE);
                } else {
                    calendarCheck.setVisibility(View.GONE);
                }
                break;
            case 5:
                dismissDialog();
                break;
            case 6:
                RelativeLayout.LayoutParams gParam = (RelativeLayout.LayoutParams) allViewLayout.getLayoutParams();
                // removeRule exists from API 17; below that, CENTER_IN_PARENT stays and
                // CENTER_HORIZONTAL is only added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    gParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                gParam.addRule(RelativeLayout.CENTER_HORIZONTAL, this.getId());
                break;
        }

    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        // Clearing the field makes later calls do nothing until setDialog runs again; a dialog
        // that is not showing is kept.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
