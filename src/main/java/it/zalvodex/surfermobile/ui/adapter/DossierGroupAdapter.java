/*
 * Shows WorkingGroupDescriptor rows in a list that can be narrowed by name. setDossiers takes the
 * caller's list, sorts it in place and copies it whole into displayed. The Filter from getFilter
 * rebuilds displayed from that sorted list on each query, so filtered rows keep the sort order.
 * Every position-based method (getCount, getDossier, getView) reads displayed, never the full
 * list.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.DossierDescriptor;
import it.zalvodex.surfermobile.model.WorkingGroupDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backs a filterable list of dossiers or working groups: the full sorted list lives in dossiers,
 * while displayed holds only the rows currently shown after filtering.
 */
public class DossierGroupAdapter extends BaseAdapter implements Filterable {

	LayoutInflater inflater;
	Context context;
	List<WorkingGroupDescriptor> dossiers;
	/**
	 * Kept apart from dossiers so filtering can clear and refill it without changing the full
	 * list.
	 */
	List<WorkingGroupDescriptor> displayed = new ArrayList<WorkingGroupDescriptor>();

	public DossierGroupAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		dossiers = new ArrayList<WorkingGroupDescriptor>();
		// Starts as a copy of the empty full list, so getCount is 0 until setDossiers is called.
		displayed.clear();
		displayed.addAll(dossiers);

		this.context = context;

	}

	@Override
	public int getCount() {

		return displayed.size();
	}

	@Override
	public Object getItem(int position) {
		return getDossier(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position in displayed, so the same item gets a different id after
		// filtering.
		return position;
	}

	public WorkingGroupDescriptor getDossier(int position) {
		return displayed.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final WorkingGroupDescriptor dossierDescriptor = getDossier(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dossiergroup_row, parent,
					false);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.dossier_group_name);
			holder.boldNameView = (TextView) convertView
					.findViewById(R.id.dossier_group_name_bold);		
			
			holder.countView = (TextView) convertView
					.findViewById(R.id.txtNumberOfChild);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both name views get the text on every bind, so a recycled row can switch style through
		// visibility alone.
		holder.nameView.setText(dossierDescriptor.name);
		holder.boldNameView.setText(dossierDescriptor.name);
		// A row with at least one new post shows the bold name and the count, while null or 0
		// shows the plain name; for example newPosts 3 shows "3" beside the bold name.
		if (dossierDescriptor.newPosts!=null && dossierDescriptor.newPosts > 0){
			holder.countView.setText(dossierDescriptor.newPosts.toString());
			holder.countView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.GONE);
			holder.boldNameView.setVisibility(View.VISIBLE);
		}
		else {
			holder.countView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.boldNameView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameView,boldNameView,countView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread after performFiltering, replacing displayed wholesale and
				// refreshing the list.
				displayed.clear();
				displayed.addAll(((ArrayList<WorkingGroupDescriptor>) results.values));
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<WorkingGroupDescriptor> filteredResults = new ArrayList<WorkingGroupDescriptor>();
				// Runs off the UI thread. An empty or null constraint returns the whole sorted
				// list; otherwise a row matches when its name contains the text anywhere, so "fin"
				// matches "Finance team". Rows with a null name never match.
				if (constraint != null && constraint.length() > 0 && dossiers!=null) {
					for (WorkingGroupDescriptor dd : dossiers) {
						// Name and constraint are both lowercased, so the match ignores case.
						if (dd.name != null && dd.name.toLowerCase().contains(constraint.toString().toLowerCase())){
							filteredResults.add(dd);
						}
					}
				} else {
					if (dossiers!=null)
						filteredResults.addAll(dossiers);
				}

				FilterResults f = new FilterResults();
				f.values = filteredResults;
				return f;
			}
		};
	}
	@SuppressWarnings("unchecked")
	public void setDossiers(List<? extends WorkingGroupDescriptor> dossiers) {
		// Keeps the caller's list itself, not a copy, and sorts it in place, so the caller sees
		// the new order too.
		this.dossiers = (List<WorkingGroupDescriptor>) dossiers;
				Collections.sort(this.dossiers, new Comparator() {
					@Override
					public int compare(Object first, Object second) {
						return compareDossiers((WorkingGroupDescriptor) first, (WorkingGroupDescriptor) second);
					}

					public int compareDossiers(WorkingGroupDescriptor first, WorkingGroupDescriptor second) {
						
						// A null entry compares equal to anything.
						if (first==null||second==null)
							return 0;
						// Rows with new posts come first, ordered by lastUpdateTime with the
						// greater value first (second is compared to first). Rows without new
						// posts follow in name order, which is case-sensitive. lastUpdateTime must
						// be non-null when both rows have new posts, and name when neither does.
						boolean firstHasNewElements = first.newPosts!=null&&first.newPosts>0;
						boolean secondHasNewElements = second.newPosts!=null&&second.newPosts>0;
						if (firstHasNewElements&&secondHasNewElements){
								return second.lastUpdateTime.compareTo(first.lastUpdateTime);
								
						}else if (firstHasNewElements&&!secondHasNewElements){
							return -1;
						}else if (!firstHasNewElements&&secondHasNewElements){
							return 1;
						}else{
							return first.name.compareTo(second.name);
						}
						
						
					}
				});

		// Resets displayed to the full sorted list, dropping any filter applied before.
		displayed.clear();
		displayed.addAll(this.dossiers);
		notifyDataSetChanged();
	}
	
	/**
	 * The rows shown, as dossiers: only for a list set with dossiers. Working groups are read with
	 * getDossier.
	 */
	@SuppressWarnings("unchecked")
	public List<DossierDescriptor> getDisplayed(){
		return (List<DossierDescriptor>) (List<?>) displayed;
	}

}
