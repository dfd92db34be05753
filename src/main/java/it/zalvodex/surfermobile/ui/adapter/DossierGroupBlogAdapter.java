/*
 * Shows blog posts with owner, description, a formatted creation time and an attachment clip icon.
 * setPosts keeps the given list, sorts it in place and refreshes. Every row then reads that list
 * by position.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.DateTimeFormat;
import it.zalvodex.surfermobile.model.DossierGroupBlogPost;
import it.zalvodex.surfermobile.model.WorkingGroupBlogPost;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists dossier group or working group blog posts, sorted by creation time with the newest first.
 */
public class DossierGroupBlogAdapter extends BaseAdapter {
	int sortOrder = 0;
	LayoutInflater inflater;
	Context context;
	List<WorkingGroupBlogPost> posts;

	public DossierGroupBlogAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		posts = new ArrayList<WorkingGroupBlogPost>();
		
		this.context = context;

	}

	@Override
	public int getCount() {

		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return getPost(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public WorkingGroupBlogPost getPost(int position) {
		return posts.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final WorkingGroupBlogPost post = getPost(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dossier_group_blog_post_row,
					parent, false);
			holder.ownerView = (TextView) convertView
					.findViewById(R.id.tv_ownername);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.description_tv);
			holder.timeView= (TextView) convertView
					.findViewById(R.id.tv_creationtime);
			holder.clipView = (ImageView)convertView.findViewById(R.id.iv_clip);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ownerView.setText(post.ownerName);
		holder.descriptionView.setText(post.description);
		// The pattern asks for a long date and a long time and is rebuilt from the context for
		// each row.
		DateTimeFormat format = new DateTimeFormat().hasDate(true)
				.longDate(true).hasTime(true).longTime(true);
		String pattern = SurferUtils.buildDatePattern(format, context);
				holder.timeView.setText(SurferUtils.formatJsonDate(post.creationTime,
				pattern));
		// The clip is shown only when the post has a non-empty name; a null or empty name hides
		// it.
		if (post.name!=null && !post.name.isEmpty()){
			holder.clipView.setVisibility(View.VISIBLE);
		}else{
			holder.clipView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView ownerView;
		TextView descriptionView;
		TextView timeView;
		ImageView clipView;
	}

	@SuppressWarnings("unchecked")
	public void setPosts(List<? extends WorkingGroupBlogPost> posts, int sortOrder) {
		// Keeps the caller's list, not a copy, so the sort below reorders the caller's list as
		// well.
		this.posts = (List<WorkingGroupBlogPost>) posts;
		this.sortOrder = sortOrder;

		Collections.sort(this.posts, new Comparator() {
			@Override
			public int compare(Object first, Object second) {
				return comparePosts((WorkingGroupBlogPost) first, (WorkingGroupBlogPost) second);
			}

			public int comparePosts(WorkingGroupBlogPost first, WorkingGroupBlogPost second) {
				
						// Comparing second to first gives descending order; creationTime must be
						// non-null on every post or the sort throws a NullPointerException.
						return second.creationTime.compareTo(first.creationTime);
						
						
					
				
				
			}
		});

		
		// Refreshes after sorting so rows are drawn in the new order.
		notifyDataSetChanged();
	}
	
	/**
	 * The posts as dossier posts: only for a list set with dossier posts. Working group posts are
	 * read with getPost.
	 */
	@SuppressWarnings("unchecked")
	public List<DossierGroupBlogPost> getPosts(){
		return (List<DossierGroupBlogPost>) (List<?>) posts;
	}

}
