/*
 * Shows a list of languages with their short and full values, giving the default language a
 * highlight background and restoring the layout's own background on every other row.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.SmLanguage;

import java.util.ArrayList;
import java.util.List;

public class LanguageListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<SmLanguage> languages;

	public LanguageListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		languages = new ArrayList<SmLanguage>();
		this.context = context;

	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final SmLanguage lg = (SmLanguage) getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Reuses the archive row layout: its description view holds the short value and its id
			// view the full value.
			convertView = inflater.inflate(R.layout.database_row, parent, false);
			holder.shortView = (TextView) convertView
					.findViewById(R.id.txtArchiveDescription);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.txtArchiveId);
			holder.rowView= (RelativeLayout)convertView
					.findViewById(R.id.row);
			// Captured right after inflating, before any color is applied, so it holds the
			// layout's own background, which non-default rows restore on a recycled view.
			holder.rowBackground = holder.rowView.getBackground();
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shortView.setText(lg.valueShort);
		holder.valueView.setText(lg.value);
		// The default language gets the highlight color; other rows get back the layout's background.
		if (lg.isDefault){
			holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.app_default_color));
		} else {
			holder.rowView.setBackgroundDrawable(holder.rowBackground);
		}

		return convertView;
	}

	class ViewHolder {
		TextView shortView;
		TextView valueView;
		RelativeLayout rowView;
		Drawable rowBackground;
	}

	public void setLanguages(List<SmLanguage> languages) {
		// Keeps the caller's list, not a copy.
		this.languages = languages;
		notifyDataSetChanged();
	}
}
