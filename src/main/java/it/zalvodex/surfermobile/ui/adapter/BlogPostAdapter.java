/*
 * Lists blog posts, one row each with the owner's name, the description and the creation time.
 * setPosts replaces the list and triggers a redraw. The list widget then calls getView for each
 * visible position, which reuses inflated rows through a holder kept as their tag. The date text
 * comes from two helpers: one builds a display pattern from a format asking for a long date and a
 * long time, and the other applies that pattern to the post's creation time.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.BlogPost;
import it.zalvodex.surfermobile.model.DateTimeFormat;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.util.ArrayList;
import java.util.List;

public class BlogPostAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<BlogPost> posts;
    Context context;

    public BlogPostAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        posts = new ArrayList<BlogPost>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int i) {
        return getPost(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public BlogPost getPost(int i) {
        return posts.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        BlogPost post = getPost(i);
        BlogPostViewHolder holder;

        if (convertView == null) {
            holder = new BlogPostViewHolder();

            // Inflated only when there is no row to reuse; the holder found here travels with the
            // row from then on.
            convertView = inflater.inflate(R.layout.blog_post_row, parent, false);
            holder.row = convertView.findViewById(R.id.row);
            holder.fromText = (TextView) convertView.findViewById(R.id.from_tv);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.description_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);

            convertView.setTag(holder);
        } else {
            holder = (BlogPostViewHolder) convertView.getTag();
        }

        holder.fromText.setText(post.ownerName);
        holder.descriptionText.setText(post.description);
        // Rebuilt on every bind; the format asks for both date and time in long form, and the
        // context is passed on to the helper that turns it into a pattern string.
        String pattern = SurferUtils.buildDatePattern(new DateTimeFormat().hasDate(true).longDate(true).hasTime(true).longTime(true), context);
        // The raw creationTime goes to the JSON date helper, which renders it with the pattern
        // built above.
        holder.dateText.setText(SurferUtils.formatJsonDate(post.creationTime, pattern));

        return convertView;
    }

    /**
     * Stores the given list without copying and redraws; it must be non-null, as getCount calls
     * size on it.
     */
    public void setPosts(List<BlogPost> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    class BlogPostViewHolder {

        View row;
        TextView fromText;
        TextView descriptionText;
        TextView dateText;
        TextView statusText;
    }
}
