/*
 * Result screen shown after a document is deleted. newInstance builds it through the shared
 * configure step, and the message comes from the delete-success string resource.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;

import it.zalvodex.surfermobile.R;

public class DeleteDocumentFragment extends ArchiveResultFragment
{

	public static DeleteDocumentFragment newInstance(Context context, ResultType resultType, String subMessage, DocumentTypesFragment.Mode currentMode)
	{
		DeleteDocumentFragment fragment = new DeleteDocumentFragment();
		configure(fragment, context, resultType, subMessage, currentMode);
		return fragment;
	}

	@Override
	public String getResultMessage()
	{
		return context5.getString(R.string.delete_document_success);
	}

}
