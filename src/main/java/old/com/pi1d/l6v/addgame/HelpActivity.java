/*
 * Lists help entries from the HelpData singleton as rows that expand and collapse on tap. Each
 * entry's enabled flag is its expansion state: a tap flips it and refreshes the adapter, and
 * getView shows the answer text and the open arrow only when the flag is set. helpItems refers to
 * the same list object HelpData holds, so the flags change on its entries.
 */
package old.com.pi1d.l6v.addgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class HelpActivity extends Activity {
	private ListView listView;
	private List<ConfigEntry> helpItems;
	private HelpAdapter adapter;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getResources().getIdentifier("ly_helpcontent", "layout", getPackageName()));
		listView = (ListView) findViewById(getResources().getIdentifier("lv_help", "id", getPackageName()));
		HelpData.getInstance(this).loadData(this);
		// Read after loadData, so the adapter gets the loaded entries.
		helpItems =  HelpData.getInstance(this).items;
		adapter = new HelpAdapter(this, helpItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				ConfigEntry helpItem = adapter.getHelpItem(position);
				helpItem.setEnabled(!helpItem.isEnabled());
				adapter.notifyDataSetChanged();

				// Keeps the list from jumping: the tapped row is placed at the pixel offset the
				// first visible child had, e.g. a first child at top -20 puts the tapped row 20
				// pixels above the list's top edge.
				View v = listView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				listView.setSelectionFromTop(position, top);
			}
		});
		int backId = getResources().getIdentifier("ib_back",
				"id", getPackageName());
		// The back button is wired only if its id exists, and its drawable is replaced only if
		// "button_back" is found.
		if (backId > 0) {
			backButton = (ImageButton) findViewById(backId);
			int mId = getResources().getIdentifier("button_back",
					"drawable", getPackageName());
			if (mId > 0) {
				Drawable st = getResources().getDrawable(mId);
				backButton.setImageDrawable(st);
			}
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishes first, then hides the soft keyboard with the tapped view's window
					// token; the CUPCAKE check passes on API 3 and later.
					HelpActivity.this.finish();
					InputMethodManager imm = (InputMethodManager)HelpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.CUPCAKE)
					{
						imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					}
				}
			});
		}
	}

	class HelpAdapter extends BaseAdapter {
		private Context context;
		private List<ConfigEntry> items;

		public HelpAdapter(Context context, List<ConfigEntry> entries) {
			this.context = context;
			this.items = entries;
		}

		public ConfigEntry getHelpItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getHelpItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// ViewHolder is kept in the tag so later binds skip the id lookups.
			if (convertView == null) {
				int itemId = context.getResources().getIdentifier("ly_helpcontent_item",
						"layout", context.getPackageName());
				convertView = LayoutInflater.from(context).inflate(itemId, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConfigEntry item = getHelpItem(position);
			System.out.println(item.isEnabled());
			holder.questionView.setText(item.getTitle());
			// The second text view shows the entry's url value and is visible only while the entry
			// is enabled.
			holder.askView.setText(item.getUrl());

			if (item.isEnabled()) {
				holder.askView.setVisibility(View.VISIBLE);
				int openId = context.getResources().getIdentifier("arrow_open", "drawable", context.getPackageName());
				holder.foldIcon.setImageDrawable(getResources().getDrawable(openId));
			} else {
				holder.askView.setVisibility(View.GONE);
				int foldId = context.getResources().getIdentifier("arrow_fold", "drawable", context.getPackageName());
				holder.foldIcon.setImageDrawable(getResources().getDrawable(foldId));
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView questionView;
			TextView askView;
			ImageView foldIcon;

			/**
			 * Resolves the three child views by name once per inflated row.
			 */
			public ViewHolder(View v) {
				questionView = (TextView) v.findViewById(context.getResources().getIdentifier("tx_question",
						"id", context.getPackageName()));
				askView = (TextView) v.findViewById(context.getResources().getIdentifier("tx_ask",
						"id", context.getPackageName()));
				foldIcon = (ImageView) v.findViewById(context.getResources().getIdentifier("iv_fold",
						"id", context.getPackageName()));
			}
		}
	}
}
