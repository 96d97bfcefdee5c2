/*
 * Builds a themed dialog whose style, layout, drawables and view ids are all looked up by name at
 * run time in the calling context's own package. Callers set text and listeners on the nested
 * Builder and then call create. create inflates the layout, skins its sections, fills in the
 * title, message, buttons and optional check box, and returns the dialog without showing it. Some
 * view ids are used without a check that their id is positive, so those views must exist in the
 * layout, or findViewById returns null and the following call fails.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

  /**
   * The theme is a style resource id. create passes the id it finds under the name "Dialog".
   */
  public CustomDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Holds every value until create is called. The setters return this so that calls can be
   * chained.
   */
  public static class Builder {
    private Context context;
    private String title;
    private String message;
    private String positiveText, negativeText, neutralText;
    private String checkBoxText;
    private boolean checkBoxChecked;
    private View contentView;
    private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
    private CompoundButton.OnCheckedChangeListener checkBoxListener;
    /**
     * Assigned by create when check-box text was given, so the Builder keeps a reference to the
     * check box it last built.
     */
    private CheckBox checkBox;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
      this.positiveText = text;
      this.positiveListener = listener;
      return this;
    }

    public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
      this.negativeText = text;
      this.negativeListener = listener;
      return this;
    }

    public Builder setCheckBox(String text, boolean checked,
        CompoundButton.OnCheckedChangeListener listener) {
      this.checkBoxText = text;
      this.checkBoxChecked = checked;
      this.checkBoxListener = listener;
      return this;
    }

    public CustomDialog create() {
      // Declared final so the click handlers below can capture it and pass the finished dialog to
      // the caller's listeners.
      final CustomDialog dialog;

      LayoutInflater layoutInflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      String packageName = context.getPackageName();
      String dialogName = "Dialog";
      // getIdentifier returns 0 when no resource has the given name. That is why the sections
      // below test for a positive id before using it.
      int dialogStyle = context.getResources().getIdentifier(dialogName, "style", packageName);
      dialog = new CustomDialog(context, dialogStyle);
      String layoutName = "dialog";
      int layout = context.getResources().getIdentifier(layoutName, "layout", packageName);
      View layoutView = layoutInflater.inflate(layout, null);
      dialog.addContentView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      String headerName = "dialog_layout_header";
      int headerLayout = context.getResources().getIdentifier(headerName, "id", packageName);
      // The header, content, check-box row and footer sections are each skinned only if their id
      // exists. The drawable itself is looked up without such a check, so a section that is
      // present also needs its drawable.
      if (headerLayout > 0) {
        LinearLayout headerItem = (LinearLayout) layoutView.findViewById(headerLayout);
        String headerIdName = "header";
        int headerId = context.getResources().getIdentifier(headerIdName, "drawable", packageName);

        headerItem.setBackgroundDrawable(context.getResources().getDrawable(headerId));
      }

      String contentName = "dialog_layout_content";
      int contentLayout = context.getResources().getIdentifier(contentName, "id", packageName);
      if (contentLayout > 0) {
        LinearLayout contentItem = (LinearLayout) layoutView.findViewById(contentLayout);
        String font_idsName = "center";
        int font_id = context.getResources().getIdentifier(font_idsName, "drawable", packageName);
        contentItem.setBackgroundDrawable(context.getResources().getDrawable(font_id));
      }


      String checkboxName = "check_box_layout";
      int checkbox_layout = context.getResources().getIdentifier(checkboxName, "id", packageName);
      if (checkbox_layout > 0) {
        LinearLayout contentItem = (LinearLayout) layoutView.findViewById(checkbox_layout);
        String font_idsName = "down_center";
        int font_id = context.getResources().getIdentifier(font_idsName, "drawable", packageName);
        contentItem.setBackgroundDrawable(context.getResources().getDrawable(font_id));
      }

      String footerName = "dialog_layout_footer";
      int footerLayout = context.getResources().getIdentifier(footerName, "id", packageName);
      if (footerLayout > 0) {
        LinearLayout footerItem = (LinearLayout) layoutView.findViewById(footerLayout);
        String footerIdName = "footer";
        int footerId = context.getResources().getIdentifier(footerIdName, "drawable", packageName);

        footerItem.setBackgroundDrawable(context.getResources().getDrawable(footerId));
      }

      String titleName = "title";
      // The title view is required. It is set even when title is null, in which case it stays
      // empty.
      int titleid = context.getResources().getIdentifier(titleName, "id", packageName);
      ((TextView) layoutView.findViewById(titleid)).setText(title);

      String posName = "positiveButton";
      int positiveButtonId = context.getResources().getIdentifier(posName, "id", packageName);
      // A button shows only when its text was set. Otherwise it is set to GONE rather than just
      // hidden, so the remaining buttons take up its space.
      if (positiveText != null) {
        ((Button) layoutView.findViewById(positiveButtonId)).setText(positiveText);
        if (positiveListener != null) {
          ((Button) layoutView.findViewById(positiveButtonId))
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The click only forwards to the caller's listener, passing the dialog and
                  // BUTTON_POSITIVE. Nothing here dismisses the dialog, so the listener has to do
                  // that if the dialog should close.
                  positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
              });
        }
      } else {
        layoutView.findViewById(positiveButtonId).setVisibility(View.GONE);
      }

      String negName = "negativeButton";
      int negativeButtonId = context.getResources().getIdentifier(negName, "id", packageName);
      if (negativeText != null) {
        ((Button) layoutView.findViewById(negativeButtonId)).setText(negativeText);
        if (negativeListener != null) {
          ((Button) layoutView.findViewById(negativeButtonId))
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Reported as BUTTON_NEGATIVE. As with the positive button, the dialog stays
                  // open unless the listener closes it.
                  negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
              });
        }
      } else {
        layoutView.findViewById(negativeButtonId).setVisibility(View.GONE);
      }

      String neutralName = "neutralButton";
      int neutralButtonId = context.getResources().getIdentifier(neutralName, "id", packageName);
      // Handled the same way as the other two buttons and reported as BUTTON_NEUTRAL. With no
      // neutral text, the button is set to GONE.
      if (neutralText != null) {
        ((Button) layoutView.findViewById(neutralButtonId)).setText(neutralText);
        if (neutralListener != null) {
          ((Button) layoutView.findViewById(neutralButtonId))
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
              });
        }
      } else {
        layoutView.findViewById(neutralButtonId).setVisibility(View.GONE);
      }

      // A message takes precedence. contentView is used only when message is null, and it replaces
      // every child of the content section rather than filling the message view.
      if (message != null) {
        String messageName = "message";
        int messageid = context.getResources().getIdentifier(messageName, "id", packageName);
        ((TextView) layoutView.findViewById(messageid)).setText(message);
      } else if (contentView != null) {
        String contentName2 = "dialog_layout_content";
        int contentLayout2 =
            context.getResources().getIdentifier(contentName2, "id", packageName);
        ((LinearLayout) layoutView.findViewById(contentLayout2)).removeAllViews();
        ((LinearLayout) layoutView.findViewById(contentLayout2))
            .addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
      }

      // The check-box row is switched to VISIBLE only here. Without check-box text, it keeps
      // whatever visibility the layout gives it.
      if (checkBoxText != null) {
        layoutView.findViewById(
            context.getResources().getIdentifier("check_box_layout", "id", packageName)
        ).setVisibility(View.VISIBLE);
        checkBox = (CheckBox) layoutView.findViewById(
            context.getResources().getIdentifier("check_box", "id", packageName)
        );
        Drawable checkBoxBg = context.getResources()
            .getDrawable(context.getResources().getIdentifier("check_box_bg", "drawable", packageName));
        checkBox.setButtonDrawable(checkBoxBg);
        checkBox.setText(checkBoxText);
        if (checkBoxListener != null) {
          // The listener is attached before setChecked. If the requested state differs from the
          // layout's initial state, the listener already receives that change during create.
          checkBox.setOnCheckedChangeListener(checkBoxListener);
        }
        checkBox.setChecked(checkBoxChecked);
      }
      dialog.setContentView(layoutView);
      return dialog;
    }
  }
}
