/*
 * Shows one group blog post: author, text, creation time with long date and time, and the number
 * of attachments. The post and its position come from newInstance, are saved as Serializable
 * values in onSaveInstanceState and are read back in onViewCreated. The attachment count is taken
 * from post.name; when it is above zero the see-attachments link opens AttachmentsFragment with
 * descriptors parsed from the same field, otherwise the link is hidden.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.DateTimeFormat;
import it.zalvodex.surfermobile.model.WorkingGroupBlogPost;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import org.apache.commons.lang3.text.WordUtils;

public class WorkingGroupBlogDetailFragment extends OfflineSignFragment {
    private TextView ownerView;
    private TextView descriptionView;
    private TextView creationTimeView;
    private TextView attachmentCountView;
    private TextView attachmentsLinkView;

    private WorkingGroupBlogPost post;
    /**
     * Boxed so it can go through putSerializable and come back with a cast; it is read only when
     * the attachments link is tapped.
     */
    private Integer position;

    Context context18;
    BaseActivity activity;

    /**
     * Stores the post and position in plain fields rather than a Bundle; the title comes from the
     * comment string with each word capitalized.
     */
    public static WorkingGroupBlogDetailFragment newInstance(Context context, WorkingGroupBlogPost post, int position) {

        WorkingGroupBlogDetailFragment fragment = new WorkingGroupBlogDetailFragment();

        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.comment)));
        fragment.getActionBar().setMenuState(0);

        fragment.context18 = context;
        fragment.post = post;
        fragment.position = Integer.valueOf(position);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.working_group_blog_detail, parent, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onViewCreated; putSerializable compiles only
        // because WorkingGroupBlogPost is Serializable.
        outState.putSerializable("post", post);
        outState.putSerializable("position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (context18 == null) {
            context18 = getActivity().getApplicationContext();
        }
        activity = (BaseActivity) getActivity();
        // post and position live in fields, so a fragment the system re-creates takes them from
        // its saved state.
        if (post == null && savedInstanceState != null) {
            post = (WorkingGroupBlogPost) savedInstanceState.getSerializable("post");
            position = (Integer) savedInstanceState.getSerializable("position");
        }

        setupActionBar();

        ownerView = (TextView) view.findViewById(R.id.from_tv);
        descriptionView = (TextView) view.findViewById(R.id.description_tv);
        creationTimeView = (TextView) view.findViewById(R.id.tv_creationtime);

        attachmentCountView = (TextView) view.findViewById(R.id.tv_attachment_number);
        attachmentsLinkView = (TextView) view.findViewById(R.id.tv_see_attachments);

        // From here on post must be set, either by newInstance or from the saved state.
        ownerView.setText(post.ownerName);
        descriptionView.setText(post.description);

        // Asks for both date and time in their long forms; SurferUtils turns these flags into a
        // pattern for this context, which is then used to format the JSON creation time.
        DateTimeFormat formatter = new DateTimeFormat().hasDate(true).longDate(true).hasTime(true).longTime(true);
        String template = SurferUtils.buildDatePattern(formatter, context18);
        creationTimeView.setText(SurferUtils.formatJsonDate(post.creationTime, template));

        // The count and the descriptors opened by the link both come from post.name, so they
        // describe the same attachments.
        int attachmentsNumber = SurferUtils.countValues(post.name);
        // The label is filled even for zero, so a post without attachments shows a count of 0 and
        // no link.
        attachmentCountView.setText(getResources().getString(R.string.lbl_attachment_number, String.valueOf(attachmentsNumber)));

        if (attachmentsNumber > 0) {
            attachmentsLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Descriptors are parsed at tap time from post.name, and the stored position
                    // is unboxed for AttachmentsFragment.
                    activity.reshowFragment(AttachmentsFragment.newInstance(context18, SurferUtils.parseAttachmentDescriptors(post.name), position.intValue()));
                }
            });

        } else {
            attachmentsLinkView.setVisibility(View.GONE);
        }

    }
}
