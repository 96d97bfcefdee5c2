/*
 * Builds the content view of a bottom share dialog: inflates the layout by resource name, fills
 * its grid with a ShareAdapter bound to the dialog, and styles the cancel button through a static
 * method looked up by reflection. Tapping cancel hides the dialog.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

/**
 *  弹窗view
 */
public class ShareDialogView implements View.OnClickListener {

	private Context context;
	private Class<?> versionClass;
	private ShareAdapter adapter;
	private BottomSlideDialog listener;
	
	public ShareDialogView(Context context, BottomSlideDialog listener) {
		this.context = context;
		this.listener = listener;
		// Resolved once here and reused by each getview call for the reflective background call.
		versionClass = ReflectionUtil.forName("old.com.excelliance.kxqp.Versioning");
	}
	
	public View getview() {
		int id = context.getResources().getIdentifier("share_platform_list", "layout", context.getPackageName());
		View view = LayoutInflater.from(context).inflate(id, null);
		adapter = new ShareAdapter(context, listener);
		GridView gridView = (GridView) view.findViewById(context.getResources().getIdentifier("gridView", "id", context.getPackageName()));
		gridView.setAdapter(adapter);
		Button cancle = (Button) view.findViewById(
				context.getResources().getIdentifier("bt_cancel", "id", context.getPackageName()));
		// Calls the static setBackgroundDrawable(int, View, Resources) on the class loaded above,
		// passing the drawable id, the cancel button and the resources.
		ReflectionUtil.invokeStatic(new Class<?>[]{int.class, View.class, Resources.class}, 
				new Object[]{context.getResources().getIdentifier("classic_platform_corners_bg", "drawable", context.getPackageName()), 
				cancle, context.getResources()}, "setBackgroundDrawable", versionClass);
		cancle.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		listener.hidden();
	}
}
