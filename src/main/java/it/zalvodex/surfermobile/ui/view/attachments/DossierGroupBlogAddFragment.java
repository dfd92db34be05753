/*
 * A form for writing a comment on one dossier group and uploading it with any chosen attachments.
 * The attachment list starts empty. It is replaced whenever a SelectedAttachments event arrives,
 * and events arrive only between onResume and onPause, when the fragment is registered on the
 * EventBus. After each change the count row is refreshed. Tapping send shows a loading dialog and
 * runs SendBlogPostTask, which posts the group id, the description text and the attachments. On
 * success the task goes back if the fragment is resumed and posts BlogPostAddedEvent so a list can
 * reload.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.AttachmentDossier;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class DossierGroupBlogAddFragment extends OfflineSignFragment {

	
	Context context;
	
	BaseActivity activity;


	private EditText descriptionField;


	private TextView attachmentCountView;


	private View attachmentsContainer;
	
	/**
	 * Starts as an immutable empty list and is only replaced whole by the chooser's selection,
	 * never added to here, so openAttachments hands the current selection back to the chooser.
	 */
	private List<AttachmentDossier> attachments = Collections.emptyList();

	int groupId;

	/**
	 * Title and menu state are set before the fragment is attached; groupId and context live only
	 * in fields and are not written to saved state.
	 */
	public static DossierGroupBlogAddFragment newInstance(Context context, int groupId) {
		DossierGroupBlogAddFragment f = new DossierGroupBlogAddFragment();
		f.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.comment)));
		f.getActionBar().setMenuState(0);
		f.groupId = groupId;
		f.context = context;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dossier_group_blog_add, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Falls back to the application context when no context was set through newInstance.
		if (context == null)
			context = this.getActivity().getApplicationContext();
		activity = (BaseActivity) this.getActivity();
		setupActionBar();

		descriptionField = (EditText) view.findViewById(R.id.description_tv);
		attachmentCountView = (TextView)view.findViewById(R.id.tv_attachment_number);
		attachmentsContainer = view.findViewById(R.id.attachments_container);
		
		view.findViewById(R.id.btnAttachments).setOnClickListener( v->{openAttachments(v);});
		view.findViewById(R.id.btnSend).setOnClickListener( v->{sendBlogPost(v);});
		
		// Keeps the attachments row in step with the current list each time the view is built;
		// with an empty list the row stays hidden.
		updateAttachmentCount();
	}

	
	private void openAttachments(View v) {
		
		activity.reshowFragment(
				AttachmentChooserFragment.newInstance(context, groupId, attachments));
	}

	private void sendBlogPost(View v) {
		
		String loadingMessage = context.getString(R.string.offline_upload);
		// The dialog's button only cancels the dialog; the upload task keeps running and still
		// calls dismiss when it ends.
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		LoadingDialog loadingDialog = new LoadingDialog(context, loadingMessage, cl);
		new SendBlogPostTask(loadingDialog).execute();
	}


	@Override
	public void onResume() {
		super.onResume();
		// A selection posted while this fragment is paused is not delivered to it, since it is
		// registered only from here until onPause.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	public void updateAttachmentCount(){
		
		int attachmentCount = attachments.size();
		
		// With 3 attachments the label is formatted with "3" and the row shown; with none the row
		// is hidden and the label keeps its old text.
		if(attachmentCount > 0) {
			
			attachmentCountView.setText(
					getResources().getString(
							R.string.lbl_attachment_number, String.valueOf(attachmentCount)));
			
			attachmentsContainer.setVisibility(View.VISIBLE);			
		} else {			
			attachmentsContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * EventBus finds this by its onEvent name and parameter type; the received list replaces the
	 * selection outright.
	 */
	@SuppressWarnings("unused")
	public void onEvent(AttachmentChooserFragment.SelectedAttachments e) {

		List<AttachmentDossier> selectedAttachments = e.attachments;
		this.attachments = selectedAttachments;
		updateAttachmentCount();
	}
	
	public class BlogPostAddedEvent {
		
	}	
	
	private class SendBlogPostTask extends AsyncTask<Void, Void, Boolean> {


		/**
		 * Stays true unless addDossierPost throws, so errors the service reports are read from
		 * result, not from this flag.
		 */
		Boolean success = true;
		ServiceResult<Integer> result;
		LoadingDialog dialog;

		public SendBlogPostTask(LoadingDialog dialog) {
			this.dialog = dialog;
		}


		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Client and result holder are made on the main thread before doInBackground uses
			// them.
			service = new TopMediaClient(context);
			
			result = new ServiceResult<Integer>();
			
			dialog.show();
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			try {				
				service.addDossierPost(groupId, descriptionField.getText().toString(), attachments, result);
			} catch (Exception ex) {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSendResult(result);			
		}

		protected void onSendResult(Boolean result){
			
			// The dialog is dismissed in every outcome; when the call threw, nothing else is
			// shown.
			dialog.dismiss();
			
			if (result) {
				if (this.result.isFailed()) {
					SurferUtils.showErrorDialog(context, this.result.getError());
				} else {
					// Goes back only when resumed, but the added event is posted either way so the
					// post list can reload.
					if (isResumed())
						activity.onBackPressed();
					EventBus.getDefault().post(new BlogPostAddedEvent());				
				}
			}
		}
		TopMediaClient service = null;

	}


}
