/*
 * Specializes the archive result screen for documents: newInstance builds it through the shared
 * configure step, and the two overrides supply the document wording for the success and
 * modification messages, read through context5.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;

import it.zalvodex.surfermobile.R;

public class DocumentArchiveFragment extends ArchiveResultFragment {

	public static DocumentArchiveFragment newInstance(Context context, ResultType resultType, String message, DocumentTypesFragment.Mode mode) {

		DocumentArchiveFragment fragment = new DocumentArchiveFragment();
		configure(fragment, context, resultType, message, mode);
		return fragment;
	}

	@Override
	public String getResultMessage() {
		// Returns the document success string as the result message shown by the base class.
		return context5.getString(R.string.archive_document_success);
	}

	@Override
	public String getModifiedMessage() {
		return context5.getString(R.string.modify_document_success);
	}
}
