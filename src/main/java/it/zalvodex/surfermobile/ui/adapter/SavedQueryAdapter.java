/*
 * Shows saved queries, lets one be picked as the default through a button on each row, and in
 * selection mode lets rows be checked. The default id is kept in selectedId, and a button press
 * both posts a SelectedQueryEvent on the default EventBus and updates that id. Checked rows live
 * in selectedQueries, which callers fill through selectQuery and deselectQuery and read through
 * getSelectedQueries.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.SavedQuery;

import java.util.ArrayList;
import java.util.List;

public class SavedQueryAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<SavedQuery> queries;
	/**
	 * Checked with contains, so membership follows SavedQuery equality.
	 */
	List<SavedQuery> selectedQueries;
	boolean selectionMode=false;
	/**
	 * Id of the current default query; that row's button is disabled.
	 */
	Integer selectedId;

	public SavedQueryAdapter(Context context) {
		inflater = LayoutInflater.from(context);

		this.context = context;
		queries = new ArrayList<SavedQuery>();
		selectedQueries = new ArrayList<SavedQuery>();

	}

	@Override
	public int getCount() {
		// A null list from setQueries shows as an empty list.
		return queries!=null?queries.size():0;
	}

	@Override
	public Object getItem(int position) {
		return getQuery(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public SavedQuery getQuery(int position) {
		return queries.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final SavedQuery query = getQuery(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.saved_query_row, parent,
					false);
			holder.queryView = (TextView) convertView
					.findViewById(R.id.saved_query_tv);
			holder.selectView = (ImageView) convertView
					.findViewById(R.id.btnSelectRow);
			holder.rowView = (RelativeLayout) convertView
					.findViewById(R.id.row);
			holder.defaultButton = (Button) convertView.findViewById(R.id.btn_default);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are numbered from 1, so position 0 shows "1 - " followed by the name.
		holder.queryView.setText(position+1+" - "+query.name);
		
		// Row 0 never shows a checkbox, even in selection mode, so it cannot be checked from the
		// list.
		if (selectionMode&&position!=0){
			holder.selectView.setVisibility(View.VISIBLE);
			if (selectedQueries.contains(query)){
				holder.selectView.setImageResource(R.drawable.btn_checkbox_selected);
				holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.selector));
			}
			else{
				holder.selectView.setImageResource(R.drawable.btn_checkbox_normal);
				holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}else{
			holder.selectView.setVisibility(View.INVISIBLE);
			holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		
		// query.id must be non-null; a null selectedId leaves every button enabled.
		if (query.id.equals(selectedId)){
			holder.defaultButton.setEnabled(false);
		}else
			holder.defaultButton.setEnabled(true);
		
		// A new listener is set on every bind, so a recycled row's button acts on the query it now
		// shows.
		holder.defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SelectedQueryEvent(query.id));
				selectedId = query.id;
				// Refreshing redraws every row, disabling the new default's button and enabling
				// the old one's.
				notifyDataSetChanged();
			}
		});
		
		
		
		

		return convertView;
	}

	class ViewHolder {
		TextView queryView;
		ImageView selectView;
		RelativeLayout rowView;
		Button defaultButton;
	}

	public void setQueries(List<SavedQuery> queries, Integer selectedId) {
		this.queries = queries;
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}
	
	public List<SavedQuery> getQueries(){
		return queries;
	}
	
	public void enableSelectionMode(){
		selectionMode=true;
		notifyDataSetChanged();
	}

	public boolean isSelectionMode() {
		
		return selectionMode;
	}

	public void disableSelectionMode() {
		selectionMode=false;
		// Replaced rather than cleared, so a list returned earlier by getSelectedQueries keeps its
		// old entries.
		selectedQueries = new ArrayList<SavedQuery>();		
		notifyDataSetChanged();
	}

	public List<SavedQuery> getSelectedQueries() {
		
		return selectedQueries;
	}

	public void selectQuery(SavedQuery query) {
		// Does not refresh the list, so call notifyDataSetChanged to redraw the checkbox. Adding
		// the same query twice stores it twice, and deselectQuery removes one copy.
		selectedQueries.add(query);
		
	}

	public void deselectQuery(SavedQuery query) {
		selectedQueries.remove(query);
		
	}
	
	/**
	 * Carries the id of the query chosen as default to EventBus subscribers.
	 */
	public class SelectedQueryEvent{
		public SelectedQueryEvent(Integer id){
			this.id = id;
		}
		public Integer id;	
	}
}
