/*
 * Success screen shown after a document restore. It is set up through the shared configure helper
 * and only supplies its own message string.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;

import it.zalvodex.surfermobile.R;

public class RestoreSuccessFragment extends ArchiveResultFragment
{
	/**
	 * configure fills the inherited fields, including context5, which getResultMessage needs.
	 */
	public static RestoreSuccessFragment newInstance(Context context, ResultType resultType, String error, DocumentTypesFragment.Mode mode)
	{
		RestoreSuccessFragment me = new RestoreSuccessFragment();
		configure(me, context, resultType, error, mode);
		return me;
	}	

	@Override
	public String getResultMessage()
	{
		// Relies on configure having set context5, so newInstance must be used.
		return context5.getString(R.string.restore_document_success);
	}
}
