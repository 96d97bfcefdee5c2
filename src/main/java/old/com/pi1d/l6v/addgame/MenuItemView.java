/*
 * A RelativeLayout row that builds its own three children, an icon, a memory-size label and a
 * one-line name label, and positions them itself. onMeasure sizes the row from the largest child
 * unless the parent sets an exact size. onLayout places children by index, so it depends on the
 * add order in initViews. The setters bind a drawable looked up by name, a size text and a name
 * taken from a string resource in the app's own package.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import old.com.addgame.anim.util.ResourceLookup;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class MenuItemView extends RelativeLayout {

    private Context context;
    private Resources resources;
    private String packageName;
    private int maxChildWidth;

    //views
    private ImageView iconView;
    private TextView nameView;
    private TextView memoryView;

    /**
     * Holds the id from the latest drawable or string lookup; each setter overwrites it.
     */
    private int resourceId;


    //构造方法
    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();

        initViews();
    }

    //获取id
    private int getResourceId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, which callers
        // treat as not found.
        resourceId = this.resources.getIdentifier(name, type, this.packageName);
        return resourceId;
    }

    //初始化view
    private void initViews() {

        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        this.iconView = new ImageView(context);
        this.iconView.setLayoutParams(iconParam);
        this.memoryView = new TextView(context);
        this.memoryView.setLayoutParams(iconParam);
        this.memoryView.setTextSize(14);
        this.memoryView.setTextColor(0xffffffff);


        // A fixed 60dp width with single-line and end ellipsis cuts long names instead of widening
        // the row.
        RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(ResourceUtil.dpToPx(context, 60),
                LayoutParams.WRAP_CONTENT);
        this.nameView = new TextView(context);
        this.nameView.setTextSize(12);
        this.nameView.setTextColor(0xaaffffff);
        this.nameView.setSingleLine();
        this.nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        this.nameView.setLayoutParams(nameParam);

        this.addView(iconView);
        this.addView(memoryView);
        this.addView(nameView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Index 0 is the icon at the top left, 1 the memory label right of it and centred on it
        // vertically, 2 the name label under the memory label.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            view.setPadding(0, 0, 0, 0);
            int childl = 0;
            int childt = 0;
            switch (i) {
                case 0:
                    childl = 0;
                    childt = 0;
                    break;
                case 1:
                    childl = getChildAt(0).getMeasuredWidth() + 10 * 2;
                    // Equals (iconHeight - labelHeight) / 2; a 60px icon and a 20px label give a
                    // top of 20.
                    childt = -(getChildAt(1).getMeasuredHeight() - getChildAt(0).getMeasuredHeight()) / 2;
                    break;
                case 2:
                    childl = getChildAt(0).getMeasuredWidth() + 10 * 2;
                    childt = getChildAt(1).getMeasuredHeight() + 10;
                    break;
            }

            // Every child gets the same shift, treating five icon widths plus 20px as the content
            // width; a 300px row with a 40px icon adds (300 - 200 - 20) / 2 = 40, and a negative
            // result shifts children left.
            childl += (getMeasuredWidth() - getChildAt(0).getMeasuredWidth() * 5 - 10 * 2) / 2;
            view.layout(childl, childt, childl + width, childt + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            if (maxWidth <= width) {
                maxWidth = width;
            }
            if (maxHeight <= height) {
                maxHeight = height;
            }
        }
        this.maxChildWidth = maxWidth;

        // Wrap size is twice the largest child plus 20px each way, with 20px more on the width; a
        // largest child of 50x30 gives 140x80.
        maxWidth = maxWidth * 2 + Math.max(10 * 2, 10);

        maxHeight = maxHeight * 2 + Math.max(10 * 2, 10);


        maxWidth += 10 * 2;

        int width = widthSpecMode == MeasureSpec.EXACTLY ? widthSize : maxWidth;
        int height = heightSpecMode == MeasureSpec.EXACTLY ? heightSize : maxHeight;
        setMeasuredDimension(width, height);
    }

    //data binding function
    public void setDrawableName(String name) {
        // Only a positive id replaces the image; an unknown name leaves the previous icon.
        this.resourceId = ResourceLookup.getDrawableId(context, name);
        if (resourceId > 0) {
            this.iconView.setImageDrawable(resources.getDrawable(this.resourceId));
        }
    }

    public void setMemoryText(String text) {
        this.memoryView.setText(text + " M");
    }

    public void setNameText(String text) {
        this.resourceId = getResourceId(text, "string");
        // The argument is a string resource name, not display text; an unknown name leaves the
        // label unchanged.
        if (resourceId > 0 && this.nameView != null) {
            this.nameView.setText(resources.getString(this.resourceId));
        }
    }


}
