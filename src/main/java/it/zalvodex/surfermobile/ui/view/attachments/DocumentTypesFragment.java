/*
 * Shows a grid of document types read from the local DocumentService and opens the next step for
 * the type tapped. newInstance sets the title, mode, kind and archive name. onCreateView then
 * starts LoadDocumentTypesTask, which picks the query from mode and kind in the background and
 * calls refreshGrid on success. In ARCHIVE mode a tap opens the metadata screen; in SEARCH mode it
 * opens the search screen. A configuration change reloads the types if none are held, and
 * otherwise only re-lays out the grid.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.DocumentTypeAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class DocumentTypesFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener
{

	public static DocumentTypesFragment newInstance(Context context, String dataListName, DocumentKind documentKind, Mode mode, String archiveName)
	{
		DocumentTypesFragment fragment = new DocumentTypesFragment();
		// capitalizeFully lowercases each word and then capitalizes its first letter, so "INVOICE
		// LIST" becomes "Invoice List".
		fragment.getActionBar().setTitle(WordUtils.capitalizeFully(dataListName));
		fragment.getActionBar().setMenuState(3);
		fragment.context = context;
		fragment.mode = mode;
		fragment.kind = documentKind;
		fragment.archiveName = archiveName;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.document_types_fragment, null);

		if(context == null)
		{
			// Without newInstance, the application context stands in for both the adapter and the
			// resource reads.
			context = getActivity().getApplicationContext();
		}

		activity = (BaseActivity) getActivity();
		setupActionBar();

		database = DocumentService.getInstance(getActivity());

		grid = (GridView) view.findViewById(R.id.documentTypesGrid);
		grid.setOnItemClickListener(this);
		gridAdapter = new DocumentTypeAdapter(context);
		grid.setAdapter(gridAdapter);
		new LoadDocumentTypesTask().execute();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setupActionBar();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if(descriptors == null)
		{
			new LoadDocumentTypesTask().execute();
		}
		else
		{
			refreshGrid();
		}
	}

	private void refreshGrid()
	{
		// columns is 1 on a tablet and 0 otherwise. It goes to the adapter next to the column
		// count read from an integer resource, which may differ by configuration.
		columns = SurferUtils.isTablet(activity) ? 1 : 0;

		int numColumns = context.getResources().getInteger(R.integer.archive_section_num_columns);
		grid.setNumColumns(numColumns);

		gridAdapter.setDescriptors(descriptors, numColumns, columns);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		// Positions index descriptors directly, the same list the adapter received in refreshGrid.
		DcmtTypeLightDescriptor descriptor = descriptors.get(i);
		if(mode == Mode.ARCHIVE)
		{
			activity.reshowFragment(MetadataFragment.create(context, descriptor, kind, mode, archiveName));
		}
		else if(mode == Mode.SEARCH)
		{
			activity.reshowFragment(SearchDcmntTypeFragment.newInstance(context, descriptor));
		}
	}

	public enum Mode
	{
		SEARCH,
		ARCHIVE
	}

	public enum DocumentKind
	{
		DOCUMENT,
		META,
		PHOTO,
		VIDEO,
		CONTACT,
		MULTI_FILE
	}

	BaseActivity activity;
	Context context;
	GridView grid;
	DocumentService database;
	List<DcmtTypeLightDescriptor> descriptors;
	DocumentTypeAdapter gridAdapter;
	Mode mode;
	DocumentKind kind;
	String archiveName;
	int columns = 0;

	class LoadDocumentTypesTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// ARCHIVE with META reads the metadata types, ARCHIVE with any other kind reads
				// the content types, and SEARCH reads the viewable types. A null mode matches no
				// branch and leaves descriptors unchanged.
				if(mode == Mode.ARCHIVE && kind == DocumentKind.META)
				{
					descriptors = database.getArchiveMetadataDcmtTypes();
				}
				else if(mode == Mode.ARCHIVE && kind != DocumentKind.META)
				{
					descriptors = database.getArchiveContentDcmtTypes();
				}
				else if(mode == Mode.SEARCH)
				{
					descriptors = database.getViewableDcmtTypes();
				}
			}
			catch (Exception e)
			{
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onDescriptorsLoaded(success);
		}

		protected void onDescriptorsLoaded(Boolean success)
		{
			// After an exception the grid is left as it was and descriptors may still be null, so
			// a later configuration change tries the load again.
			if(success)
			{
				refreshGrid();
			}
		}
	}
}
