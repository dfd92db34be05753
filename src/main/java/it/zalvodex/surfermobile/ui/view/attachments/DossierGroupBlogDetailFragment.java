/*
 * Shows one blog post of a dossier group as read-only text: owner, description, creation time and
 * attachment count. The post and group id come in through newInstance, are written to the saved
 * state and are read back when the fragment is re-created. The count and the list opened from the
 * attachments link both come from the post's name string, through SurferUtils.countValues and
 * parseAttachmentDescriptors.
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
import it.zalvodex.surfermobile.model.DossierGroupBlogPost;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import org.apache.commons.lang3.text.WordUtils;

public class DossierGroupBlogDetailFragment extends OfflineSignFragment{

	
	Context context;
	
	BaseActivity activity;


	private TextView ownerNameView;
	private TextView descriptionView;
	private TextView creationTimeView;

	private DossierGroupBlogPost post;
	
	private TextView attachmentCountView;
	
	private TextView attachmentsLinkView;

	/**
	 * Boxed so it can be stored with putSerializable and read back with a cast.
	 */
	private Integer groupId;

	public static DossierGroupBlogDetailFragment newInstance(Context context, DossierGroupBlogPost post, int groupId) {
		DossierGroupBlogDetailFragment f = new DossierGroupBlogDetailFragment();
		f.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.comment)));
		f.getActionBar().setMenuState(0);
		f.context = context;
		f.post = post;
		f.groupId = groupId;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dossier_group_blog_detail, container, false);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same keys that onViewCreated reads back.
		outState.putSerializable("post", post);
		outState.putSerializable("groupId", groupId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (context == null)
			context = this.getActivity().getApplicationContext();
		activity = (BaseActivity) this.getActivity();
		// post and groupId live in fields, so a fragment the system re-creates takes them from its
		// saved state.
		if (post == null && savedInstanceState != null) {
			post = (DossierGroupBlogPost) savedInstanceState.getSerializable("post");
			groupId = (Integer) savedInstanceState.getSerializable("groupId");
		}
		setupActionBar();


		ownerNameView = (TextView)view.findViewById(R.id.from_tv);
		descriptionView = (TextView)view.findViewById(R.id.description_tv);
		creationTimeView = (TextView)view.findViewById(R.id.tv_creationtime);
		attachmentCountView = (TextView)view.findViewById(R.id.tv_attachment_number);
		attachmentsLinkView = (TextView)view.findViewById(R.id.tv_see_attachments);

		// Needs post set by newInstance or restored above; every view below is filled from it.
		ownerNameView.setText(post.ownerName);

		descriptionView.setText(post.description);

		// Asks for long date and long time, so the creation time shows both.
		String dtFormat =
				SurferUtils.buildDatePattern(new DateTimeFormat().hasDate(true).longDate(true).hasTime(true).longTime(true), context);

		String creationTime = SurferUtils.formatJsonDate(post.creationTime, dtFormat);

		creationTimeView.setText(creationTime);

		// Counted from the same post.name string that is parsed into descriptors when the link is
		// tapped.
		final int attachmentCount = SurferUtils.countValues(post.name);
		
		attachmentCountView.setText(
				getResources().getString(
						R.string.lbl_attachment_number, String.valueOf(attachmentCount)));
		

		
		// With zero attachments the label still shows the count, but the link is hidden.
		if(attachmentCount > 0) {
			
			attachmentsLinkView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						activity.reshowFragment(
								AttachmentListFragment.newInstance(
										context, SurferUtils.parseAttachmentDescriptors(post.name), groupId));
					}
				});				
		} else {
			
			attachmentsLinkView.setVisibility(View.GONE);
		}
	}	


	
}
