/*
 * Lists documents kept locally for offline signing and moves them between the server and a
 * SessionManager store. The download button searches the server for document types whose
 * description carries the {[SMSYN]} tag, and showResults passes whatever comes back to
 * DownloadSelectedTask, which queues PDFs for SaveOfflineDocTask once write permission is granted,
 * tracking progress through totalDownloads and completedDownloads. The upload button runs
 * SyncSignedDocsTask, which sends each signed document back and drops its record. Most flows end
 * in LoadOfflineDocsTask, which rebuilds offlineElements from the store, and mode decides whether
 * a tap opens the stored file or uses the parent's handling.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.api.model.WhereCondition;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.EventBusGraphoSignDone;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.OfflineDoc;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ResultsAdapter.ElementSelectedEvent;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class OfflineDocsFragment extends SearchResultFragment {

	public enum Mode {
		CONNECTION, SEARCH;
	}

	/**
	 * Set by newInstance and saved in onSaveInstanceState, so onCreateView can restore it after
	 * the fragment is recreated.
	 */
	Mode mode;

	/**
	 * Obtained in onCreateView before any task is started there; every AsyncTask below reads and
	 * writes documents through it.
	 */
	SessionManager offlineStore;

	// Contains the list of offline documents
	List<SearchResultElement> offlineElements;

	// Offline documents currently shown
	List<SearchResultElement> visibleElements;

	// Set if one or multiple documents are selected for download
	List<SearchResultElement> pendingDownloads;

	// Total number of files being downloaded
	int totalDownloads = 0;

	// Current number of downloaded files; tracked to check if all have been downloaded
	int completedDownloads = 0;

	/**
	 * Its width follows the LinearLayout weight written by setProgress, from 0 to 100.
	 */
	View progressIndicator;

	RelativeLayout progressContainer;

	/**
	 * Menu state 15 is the same state restored after a delete choice; state 16 is used while
	 * selecting rows to delete.
	 */
	public static OfflineDocsFragment newInstance(Context c, Mode mode) {
		OfflineDocsFragment x = OfflineDocsFragment.createInstance(c,
				SearchResultFragment.SearchMode.SEARCH_BY_ID);
		x.getActionBar().setTitle(c.getString(R.string.offline_docs));
		x.getActionBar().setMenuState(15);
		x.mode = mode;
		return x;
	}

	/**
	 * Fills the search fields inherited from SearchResultFragment with neutral values: empty text,
	 * no descriptor, no AND, no filter.
	 */
	private static OfflineDocsFragment createInstance(Context c,
			SearchResultFragment.SearchMode mode) {
		OfflineDocsFragment x = new OfflineDocsFragment();
		x.context4 = c;
		x.searchText = "";
		x.descriptor = null;
		x.searchMode = mode;
		x.isAnd = false;
		x.isFilterOn = false;
		return x;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only fills mode when newInstance did not, which is the case after the system recreates
		// the fragment from saved state.
		if (mode == null && savedInstanceState != null) {
			mode = (Mode) savedInstanceState.getSerializable("mode");
		}
		offlineStore = SessionManager.getInstance(getActivity());
		View v = super.onCreateView(inflater, container, savedInstanceState);
		View vSync = inflater.inflate(R.layout.view_offline_sync, null);
		RelativeLayout parentContainer = (RelativeLayout) v
				.findViewById(R.id.parent_container);
		parentContainer.addView(vSync);

		progressContainer = (RelativeLayout) v
				.findViewById(R.id.progressDownloadContainer);
		progressContainer.setVisibility(View.GONE);

		progressIndicator = v.findViewById(R.id.progressDownloadIndicator);

		// The parent's bottom buttons are replaced by the upload and download buttons, stretched
		// to full width at a fixed height and aligned to the bottom.
		RelativeLayout container2 = (RelativeLayout) v
				.findViewById(R.id.buttonsContainer);
		container2.removeAllViews();

		View view = inflater.inflate(R.layout.view_offline_buttons, null);
		container2.addView(view);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = context4.getResources().getDimensionPixelSize(
				R.dimen.offline_buttons_container_height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(layoutParams);

		View upload = v.findViewById(R.id.upload_btn);
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OfflineDocsFragment.this.requestWriteExternalStorageForUpload();
			}
		});

		View download = v.findViewById(R.id.download_btn);
		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new FetchSmsTemplatesTask().execute();
			}
		});

		// Shows the result count container and hides the filter
		v.findViewById(R.id.resultCountContainer).setVisibility(View.VISIBLE);
		v.findViewById(R.id.searchContainer).setVisibility(View.GONE);
		v.findViewById(R.id.btnSaveFilter).setVisibility(View.GONE);

		resultsList.setOnItemClickListener(this);
		v.findViewById(R.id.resultCountContainer).setVisibility(View.GONE);

		// In CONNECTION mode the button area is collapsed to zero height, so upload and download
		// are not reachable.
		switch (mode) {
		case CONNECTION:

			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) container2
					.getLayoutParams();
			layoutParams2.height = 0;
			container2.setLayoutParams(layoutParams2);

			break;
		case SEARCH:
		default:
			break;
		}

		// Removes every OfflineDoc record from the store; files on disk and the list shown are
		// left as they are.
		v.findViewById(R.id.btnClenDB).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SessionManager offlineStore = SessionManager
						.getInstance(OfflineDocsFragment.this.getActivity());
				List<OfflineDoc> all = offlineStore.getOfflineDocs();

				for (OfflineDoc d : all) {
					offlineStore.deleteOfflineDoc(d);
				}
			}
		});

		// Fills the list from the local store as soon as the view exists.
		new LoadOfflineDocsTask().execute();

		return v;
	}

	/**
	 * EasyPermissions reruns this method after the user grants the permission requested with code
	 * 19018, so the code here and in requestPermissions must match. Each pending element gets its
	 * own SaveOfflineDocTask, and the queue is cleared once they are started.
	 */
	@AfterPermissionGranted(19018)
	private void requestWriteExternalStorageForDownload() {
		// Check that we have permission to write
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (EasyPermissions.hasPermissions(context4, perms)) {

			for (SearchResultElement e : pendingDownloads) {
				new SaveOfflineDocTask(e).execute();
			}

			pendingDownloads = null;
		} else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this,
					getString(R.string.write_ext_storage_rationale),
					19018, perms);
		}
	}

	/**
	 * Same pattern as the download path, with request code 19019; SyncSignedDocsTask runs only
	 * once writing is allowed.
	 */
	@AfterPermissionGranted(19019)
	private void requestWriteExternalStorageForUpload() {
		// Check that we have permission to write
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (EasyPermissions.hasPermissions(context4, perms)) {

			new SyncSignedDocsTask().execute();

		} else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this,
					getString(R.string.write_ext_storage_rationale),
					19019, perms);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setupActionBar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mode", mode);
	}

	/**
	 * Search results are not shown as a list here; they become the candidates for download.
	 */
	@Override
	public void showResults(List<SearchResultElement> results, int count) {

		new DownloadSelectedTask(results).execute();
	}

	/**
	 * A finished signature changes which header a document belongs to, so the list is rebuilt from
	 * the store.
	 */
	public void onEvent(EventBusGraphoSignDone e) {
		new LoadOfflineDocsTask().execute();
	}

	@Override
	public void onEvent(ElementSelectedEvent e) {
		SearchResultElement item = e.element;
		new OpenDocumentTask(item).execute();
	}

	/**
	 * Refetches the saved document by type, sequence and document id; the answer takes the same
	 * SearchResultsTask path as the download button.
	 */
	public void onEvent(MetadataFragment.DocumentSavedEvent d) {
		new FetchByIdTask(d.tId, d.documentId, d.sequence).execute();
	}

	/**
	 * Selection mode starts only when there is at least one row, though menu state 16 is set
	 * either way.
	 */
	public void onEvent(BaseActivity.OfflineDocsDeleteEvent d) {
		getActionBar().setMenuState(16);
		if (resultsAdapter.getItems() != null
				&& resultsAdapter.getItems().size() > 0) {
			resultsAdapter.startSelectionMode();
			getActionBar().setMenuState(16);
			setupActionBar();
		}
	}

	/**
	 * Both CANCEL and CONFIRM return the menu to state 15.
	 */
	public void onEvent(BaseActivity.OfflineDocsDeleteAction e) {
		switch (e.choice) {
		case CANCEL:
			resultsAdapter.clearSelection();
			break;
		case CONFIRM:
			deleteSelected();
			break;

		default:
			break;
		}

		getActionBar().setMenuState(15);
		setupActionBar();
	}

	/**
	 * An empty selection only clears the adapter's selection and starts no task.
	 */
	private void deleteSelected() {
		List<SearchResultElement> selected = resultsAdapter.getSelectedItems();
		if (selected == null || selected.size() == 0) {
			resultsAdapter.clearSelection();
			return;
		}

		new DeleteOfflineTask(selected).execute();
	}

	/**
	 * In CONNECTION mode a tap opens the stored file unless selection mode is active, in which
	 * case the parent handles it; SEARCH mode always defers to the parent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long i) {

		switch (mode) {
		case CONNECTION:
			if (resultsAdapter.isSelectionMode()) {
				super.onItemClick(parent, view, index, i);
				break;
			}
			openDocument(view.getContext(), (SearchResultElement) resultsAdapter
					.getItems().get(index));
			break;

		case SEARCH:

			super.onItemClick(parent, view, index, i);

			break;

		default:
			break;
		}
	}

	/**
	 * Fills the inherited docId, docVersion and pdfPath (with tId, dId and the stored file path)
	 * before CountFieldsTask runs, which uses those fields.
	 */
	private void openDocument(Context c, SearchResultElement e) {
		SessionManager offlineStore = SessionManager
				.getInstance(OfflineDocsFragment.this.getActivity());
		// An element without a stored offline record is not opened.
		OfflineDoc doc = offlineStore.getOfflineDoc(e.tId, e.dId);
		if (doc == null) {
			return;
		}

		docId = e.tId;
		docVersion = e.dId;
		pdfPath = doc.filePath;

		new CountFieldsTask().execute();
	}

	/**
	 * The arguments are ignored: the result is true for every mode except CONNECTION.
	 */
	@Override
	protected boolean isOfflineDocMissing(int docId2, int docVersion2,
			String pdfPath2) {

		return mode != Mode.CONNECTION;
	}

	/**
	 * Builds one metadata query for each viewable document type whose description, upper-cased,
	 * contains {[SMSYN]}; for example "Contract {[smsyn]}" matches. A tId that is not a number
	 * makes parseInt throw, which the catch turns into a silent failure.
	 */
	class FetchSmsTemplatesTask extends AsyncTask<Void, Void, Boolean> {

		Boolean success = true;

		TopMediaClient client = null;

		ServiceResult<List<SearchResultDescriptor>> result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			client = new TopMediaClient(context4);
			result = new ServiceResult<List<SearchResultDescriptor>>();

			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				List<SearchQuery> request = new ArrayList<SearchQuery>();

				List<DcmtTypeLightDescriptor> descriptors = searchService
						.getViewableDcmtTypes();

				if (descriptors != null && descriptors.size() > 0) {
					for (DcmtTypeLightDescriptor d : descriptors) {

						// only types whose description carries the {[SMSYN]} tag
						if (StringUtils.isNotEmpty(d.description)
								&& d.description.toUpperCase().contains("{[SMSYN]}")) {
							request.add(SurferUtils.buildMetadataRequest(Integer.parseInt(d.tId),
									d.sequence, searchService, client.getStatus(context4)));
						}
					}
				}

				// When no type is tagged, the request list is empty and is still sent.
				client.searchByIds(request, result);
			} catch (Exception ex) {
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			loadingView.setVisibility(View.GONE);
			// An exception only hides the loading view; a failed service result shows its error,
			// and a good one goes to SearchResultsTask.
			if (success) {
				if (result.isFailed()) {
					SurferUtils.showErrorDialog(context4, result.getError());
				} else {

					new SearchResultsTask(result.getValue()).execute();
				}
			}
		}
	}

	/**
	 * Decides which search results need downloading. Rows that are metadata sections or not PDFs
	 * are skipped, an unsigned local copy is deleted and downloaded again, and a signed copy is
	 * kept with its element refreshed. For example, three PDFs with one of them signed locally
	 * adds 2 to totalDownloads and sets hasSigned.
	 */
	private class DownloadSelectedTask extends AsyncTask<Void, Void, Boolean> {

		List<SearchResultElement> elements, downloadQueue = new ArrayList<SearchResultElement>();

		Boolean success = true;

		boolean hasSigned = false;

		public DownloadSelectedTask(List<SearchResultElement> elements) {
			this.elements = elements;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (elements == null || elements.size() == 0) {
					return success;
				}

				for (SearchResultElement e : elements) {

					// fileType is compared with the upper-cased metadata section label, so those
					// header rows are never downloaded.
					if (getResources().getString(R.string.archive_section_metadata)
							.toUpperCase().equals(e.fileType)) {
						continue;
					}

					String filetype = e.fileType;

					if (!SurferUtils.isPdfFile(filetype)) {
						continue;
					}

					OfflineDoc doc = offlineStore.getOfflineDoc(e.tId, e.dId);

					if (doc != null) {
						if (!doc.isSigned) {
							offlineStore.deleteOfflineDoc(doc);
						} else {
							doc.searchResultElement = e;
							offlineStore.saveOfflineDoc(doc);

							hasSigned = true;
						}
					}

					if (doc == null || !doc.isSigned) {
						// totalDownloads grows across calls and is reset only in onDownloadDone
						// once every queued file has finished.
						totalDownloads++;
						downloadQueue.add(e);
					}
				}
			} catch (Exception ex) {
				success = false;
			}
			return success;

		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {

				// Downloads start in requestWriteExternalStorageForDownload, either at once or
				// after the user grants access. With nothing to download, the list is reloaded
				// only if a signed copy was refreshed.
				if (downloadQueue != null && downloadQueue.size() > 0) {

					progressContainer.setVisibility(View.VISIBLE);
					setProgress(0);

					pendingDownloads = downloadQueue;

					requestWriteExternalStorageForDownload();
				} else {
					if (hasSigned) {
						new LoadOfflineDocsTask().execute();
					}
				}
			}

		}
	}

	/**
	 * offlineElements is replaced with a new list on the UI thread before the background fill.
	 * Each element's header marks it as signed (waiting for sync) or as still needing a signature.
	 */
	class LoadOfflineDocsTask extends AsyncTask<Void, Void, Boolean> {

		Boolean success = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			offlineElements = new ArrayList<SearchResultElement>();

			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<OfflineDoc> docs = offlineStore.getOfflineDocs();

				for (OfflineDoc d : docs) {

					if (d.isSigned) {
						d.searchResultElement.headerTitle = context4
								.getString(R.string.offline_signed_need_sync);
					} else {
						d.searchResultElement.headerTitle = context4
								.getString(R.string.offline_need_sign);
					}

					offlineElements.add(d.searchResultElement);
				}

				// Sorting by header text keeps the two groups contiguous; which group comes first
				// depends on the localized strings.
				Collections.sort(offlineElements, new Comparator<SearchResultElement>() {

					@Override
					public int compare(SearchResultElement lhs, SearchResultElement rhs) {
						return compareByHeader(lhs, rhs);
					}

					public int compareByHeader(SearchResultElement lhs, SearchResultElement rhs) {
						return lhs.headerTitle.compareTo(rhs.headerTitle);
					}
				});

			} catch (Exception e) {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			loadingView.setVisibility(View.GONE);
			if (success) {
				visibleElements = offlineElements;
				if (visibleElements.size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
					resultsAdapter.setReadOnly(false);
					resultsAdapter.setItems(offlineElements);
				}
			}
		}
	}

	/**
	 * The DID condition added to the metadata query narrows the search to the single document dId.
	 */
	class FetchByIdTask extends AsyncTask<Void, Void, Boolean> {

		Boolean success = true;

		TopMediaClient client = null;

		int tId, dId, sequence;

		ServiceResult<List<SearchResultDescriptor>> result;

		public FetchByIdTask(int tId, int dId, int sequence) {
			this.tId = tId;
			this.dId = dId;
			this.sequence = sequence;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			client = new TopMediaClient(context4);
			result = new ServiceResult<List<SearchResultDescriptor>>();

			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				List<SearchQuery> request = new ArrayList<SearchQuery>();

				SearchQuery query = SurferUtils.buildMetadataRequest(tId, sequence, searchService,
						client.getStatus(context4));
				WhereCondition dWhere = WhereCondition.of(MetadataType.DID.mID, String.valueOf(dId),
						"", false, 1);
				query.where.add(dWhere);

				request.add(query);

				client.searchByIds(request, result);
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			loadingView.setVisibility(View.GONE);
			if (success) {
				if (result.isFailed()) {
					SurferUtils.showErrorDialog(context4, result.getError());
				} else {
					new SearchResultsTask(result.getValue()).execute();
				}
			}
		}
	}

	/**
	 * Downloads one file into the offline docs directory and records it as an OfflineDoc, built
	 * from the string value of the download result.
	 */
	private class SaveOfflineDocTask extends AsyncTask<Void, Void, Boolean> {

		SearchResultElement element;

		Boolean success = true;

		TopMediaClient client = null;

		ServiceResult<String> result;

		public SaveOfflineDocTask(SearchResultElement e) {
			this.element = e;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			client = new TopMediaClient(context4);
			result = new ServiceResult<String>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				DcmtTypeLightDescriptor descriptor = searchService.getDcmtTypeByTid(element.tId);
				// Stays 0 when the document type is not known to searchService.
				int templateTid = 0;
				if (descriptor != null) {
					templateTid = descriptor.templateTid;
				}
				client.downloadFileTo(context4, element.tId, element.dId, element.fileType, templateTid,
						SurferUtils.getOfflineDocsDirectory(), result);
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (success) {
				if (result.isFailed()) {
					SurferUtils.showErrorDialog(context4, result.getError());
				} else {
					OfflineDoc doc = OfflineDoc.newInstance(element.tId, element.dId, element, result
							.getValue(), false);
					offlineStore.saveOfflineDoc(doc);
				}
			}
			// Runs on success and on failure alike, so completedDownloads still reaches
			// totalDownloads.
			onDownloadDone();
		}
	}

	/**
	 * Looks up the stored record by tId and dId and opens its file. Any exception while opening
	 * shows the toast, including when no record matched and doc is still null.
	 */
	private class OpenDocumentTask extends AsyncTask<Void, Void, Boolean> {

		SearchResultElement element;

		OfflineDoc doc;

		Boolean success = true;

		public OpenDocumentTask(SearchResultElement e) {
			this.element = e;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<OfflineDoc> docs = offlineStore.getOfflineDocs();

				for (OfflineDoc d : docs) {
					if (d.tId == element.tId && d.dId == element.dId) {
						this.doc = d;
						break;
					}
				}
			} catch (Exception e) {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			loadingView.setVisibility(View.GONE);
			if (success) {

				try {
					File file = new File(doc.filePath);

					openFile(file);
				} catch (Exception e) {
					SurferUtils.showToast(context4,
							"We are sorry. No default app can open this file type.");
				}
			}
		}
	}

	/**
	 * Deletes each selected document's file, when it exists, and only then removes the record and
	 * the matching row from offlineElements.
	 */
	class DeleteOfflineTask extends AsyncTask<Void, Void, Boolean> {

		List<SearchResultElement> elements;

		Boolean success = true;

		TopMediaClient client = null;

		public DeleteOfflineTask(List<SearchResultElement> selected) {
			this.elements = selected;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Rows are removed from a copy: the adapter keeps its own list until onPostExecute.
				offlineElements = new ArrayList<SearchResultElement>(offlineElements);
				for (SearchResultElement d : this.elements) {
					OfflineDoc doc = offlineStore.getOfflineDoc(d.tId, d.dId);

					File file = new File(doc.filePath);
					success = (file.exists()) ? file.delete() : true;

					if (success) {
						offlineStore.deleteOfflineDoc(doc);
						for (int i = 0; i < offlineElements.size(); i++) {
							if (offlineElements.get(i).tId == d.tId
									&& offlineElements.get(i).dId == d.dId) {
								offlineElements.remove(i);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		/**
		 * The adapter is refreshed whatever success is, so the rows shown follow what was actually
		 * removed.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			resultsAdapter.clearSelection();
			visibleElements = offlineElements;
			if (visibleElements.size() == 0) {
				resultsAdapter.setItems(offlineElements);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
				resultsAdapter.setReadOnly(false);
				resultsAdapter.setItems(offlineElements);
			}
		}

	}

	/**
	 * Sends every signed document back with addOrSubstituteFile; unsigned ones are skipped. A
	 * record is removed only when the call returns true, so failed uploads stay in the store for
	 * the next sync.
	 */
	private class SyncSignedDocsTask extends AsyncTask<Void, Void, Boolean> {

		Boolean success = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<OfflineDoc> all = offlineStore.getOfflineDocs();

				for (OfflineDoc doc : all) {

					if (!doc.isSigned) {
						continue;
					}

					TopMediaClient client = new TopMediaClient(context4);

					File file = new File(doc.filePath);

					boolean result = client.addOrSubstituteFile(doc.tId, doc.dId, file.getAbsolutePath());
					if (result) {
						offlineStore.deleteOfflineDoc(doc);
					}
				}
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			loadingView.setVisibility(View.GONE);
			if (success) {
				new LoadOfflineDocsTask().execute();
			}
		}
	}

	/**
	 * The inherited progress hooks also toggle this fragment's loading view.
	 */
	@Override
	protected void onProgressStart() {
		super.onProgressStart();
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onProgressEnd() {
		super.onProgressEnd();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * The weight is used as a percentage of the bar, for example 50 fills half when the sibling
	 * weights total 100.
	 */
	private void setProgress(int p) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressIndicator.getLayoutParams();
		params.weight = p;
		progressIndicator.setLayoutParams(params);
	}

	private void onDownloadDone() {
		completedDownloads++;
		// Progress is a percentage used as the indicator's layout weight, e.g. 3 of 4 done gives
		// 300/4 = 75. totalDownloads is incremented by DownloadSelectedTask for each queued file.
		setProgress((completedDownloads * 100) / totalDownloads);
		// After the last file of a batch the counters are reset, so the next batch starts from
		// zero. The bar stays visible for 500 ms at full width, and then the list is reloaded.
		if (completedDownloads == totalDownloads) {
			completedDownloads = 0;
			totalDownloads = 0;
			// Created from onPostExecute, which runs on the UI thread, so the Runnable also runs
			// there and may touch views.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					progressContainer.setVisibility(View.GONE);
					new LoadOfflineDocsTask().execute();
				}
			}, 500);
		}
	}

}
