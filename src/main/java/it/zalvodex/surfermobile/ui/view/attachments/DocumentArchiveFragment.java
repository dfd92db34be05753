package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;

import it.zalvodex.surfermobile.R;

public class DocumentArchiveFragment extends MetadataBaseFragment {

	public static DocumentArchiveFragment newInstance(Context context, MetadataBaseFragment.MetadataBaseKind kind, String filePath, MetadataFragment.MetadataSource source) {

		DocumentArchiveFragment fragment = new DocumentArchiveFragment();
		initFragment(fragment, context, kind, filePath, source);
		return fragment;
	}

	@Override
	public String getPhotoDir() {
		// Returns the document success string as the directory value expected by the base class.
		return context.getString(R.string.archive_document_success);
	}

	@Override
	public String getModifiedMessage() {
		return context.getString(R.string.modify_document_success);
	}
}
