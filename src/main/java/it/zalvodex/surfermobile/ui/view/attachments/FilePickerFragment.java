/*
 * Browses the device file system as a list, with directories first and then files, each group
 * sorted by lower-cased name. create sets the action bar title and the context. onCreateView binds
 * the empty-directory view and the list, then requestWriteExternalStorage either picks the start
 * directory and calls showDirectory or first asks for the permission. Tapping a directory opens a
 * new FilePickerFragment for it through activity.reshowFragment. Tapping a file either posts its
 * path on the EventBus in picker mode or opens DocumentTypesFragment to archive it.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.EventBusFilePicker;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.FileListAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FilePickerFragment extends OfflineSignFragment {

	Context context;
	BaseActivity activity;
	
	ListView fileList;

	/**
	 * Sorted entries of currentDirectory. The adapter receives this same list, and list positions
	 * index into it.
	 */
	ArrayList<File> files = new ArrayList<>();
	
	FileListAdapter adapter;
	File currentDirectory;
	File initialDirectory;
	/**
	 * Set from SurferUtils.isPickerMode in onCreateView, and decides which path openFile takes.
	 */
	boolean archiveMode = false;

	public static FilePickerFragment newInstance(Context context) {
		return create(context);
	}
	
	/**
	 * selectedFile becomes the start directory only if it still exists and is a directory.
	 */
	public static FilePickerFragment newInstance(Context context, File selectedFile) {
		FilePickerFragment fragment = create(context);
		fragment.initialDirectory = selectedFile;
		return fragment;
	}
	
	private static FilePickerFragment create(Context context) {
		FilePickerFragment fragment = new FilePickerFragment();
		
		fragment.getActionBar().setTitle(context.getString(R.string.archive_section_document));
		fragment.getActionBar().setMenuState(0);
		
		fragment.context = context;
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.file_picker_fragment, container, false);
		
		if (context == null)
			context = getActivity().getApplicationContext();
		this.activity = (BaseActivity) getActivity();
		
		setupActionBar();
		
		archiveMode = SurferUtils.isPickerMode(this);
		
		this.container = (RelativeLayout)v.findViewById(R.id.no_data_found);
		TextView txt = (TextView)this.container.findViewById(R.id.txtNoDataFound);
		txt.setText(context.getResources().getString(R.string.empty_directory));
		
		setupList(v);

		requestWriteExternalStorage();
		
		return v;
	}
	
	/**
	 * The annotation's request code matches the one passed to requestPermissions, so
	 * EasyPermissions calls this method again once the permission is granted.
	 */
	@AfterPermissionGranted(19010)
	private void requestWriteExternalStorage() {
		String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		String[] perms = { perm };
		if (EasyPermissions.hasPermissions(context, perms)) {
			File dir = null;
			String initialDir = (initialDirectory != null) ? initialDirectory.getPath() : "";
			if (initialDir != null && initialDir.length() > 0) {
				File f = new File(initialDir);
				if (f.exists() && f.isDirectory()) {
					dir = f;
				}
			}
			// Fallback is the external storage root when it is mounted, otherwise the file system
			// root "/".
			if (dir == null) {
				dir = new File("/");
				if (SurferUtils.isExternalStorageMounted()) {
					dir =  SurferUtils.getExternalStorageRoot();
				}
			}
			showDirectory(dir);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19010, perms);
		}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		setupActionBar();
	}
	
	void setupList(View v) {
		fileList = (ListView) v.findViewById(R.id.listview);
		
		adapter = new FileListAdapter(context);
		fileList.setAdapter(adapter);
		
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against positions beyond files, such as a tap on a row not backed by an
				// entry.
				if (position < files.size()) {
					File f = files.get(position);
					if (f.isDirectory()) {
						activity.reshowFragment(FilePickerFragment.newInstance(context, f));
					} else {
						openFile(f);
					}
				}
			}
		});
		
	}

	void showDirectory(File dir) {
		currentDirectory = dir;
		files.clear();
		// listFiles returns null for an unreadable path. That leaves the list empty and shows the
		// empty-directory view.
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (int i = 0; i < entries.length; ++i) {
				files.add(entries[i]);
			}
		}
		Collections.sort(files, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				return compareFiles((File) a, (File) b);
			}

			public int compareFiles(File a, File b) {
				boolean l_is = a.isDirectory();
				boolean r_is = b.isDirectory();
				// Example: directory "Zeta" sorts before file "a.txt", and within a group "b.txt"
				// sorts before "C.pdf".
				if (l_is && !r_is) {
					return -1;
				}
				if (!l_is && r_is) {
					return 1;
				}
				return a.getName().toLowerCase(Locale.getDefault()).compareTo(b.getName().toLowerCase(Locale.getDefault()));
			}
		});
		adapter.setFiles(files);
		if (files.size() > 0) {
			this.container.setVisibility(View.GONE);
		} else {
			this.container.setVisibility(View.VISIBLE);
		}
	}
	
	void openFile(File file) {
		if (archiveMode) {
			EventBusFilePicker event = new EventBusFilePicker(file.getPath());
			EventBus.getDefault().post(event);
		} else {
			// passo alla maschera tipi documenti
			activity.reshowFragment(DocumentTypesFragment.newInstance(context, context.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.DOCUMENT, DocumentTypesFragment.Mode.ARCHIVE, file.getPath()));
		}
	}
	
}
