/*
 * Shows the archive sections as a grid and turns a tap on a section into a follow-up screen, a
 * gallery or camera request, or a contact pick. Section labels and icon names load off the UI
 * thread into two parallel arrays, which the click handler and the adapter both index by grid
 * position. Camera, gallery and contact results return through onActivityResult, which records the
 * resulting file path and opens a document-type screen for it. The contact and camera paths first
 * pass through permission-gated methods that run again once the permission is granted. In picker
 * mode the metadata section is dropped, and on resume the last chosen path is posted on the event
 * bus instead of opening a new screen.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.EventBusFilePicker;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.text.WordUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ArchiveFragment extends OfflineSignFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Tells the shared media dialog and the capture method whether to work with images or with
	 * video.
	 */
	private enum MediaType {FOTO, VIDEO}
	
	/**
	 * Context used for resources, dialogs and permission checks; it is set by newInstance or,
	 * failing that, by onCreateView.
	 */
	Context context21;

	/**
	 * Parallel arrays filled by LoadSectionsTask: sectionNames[i] is the label at grid position i
	 * and sectionIcons[i] is the drawable name drawn there, so both must keep the same length and
	 * order.
	 */
	String[] sectionNames;
	String[] sectionIcons;

	BaseActivity activity;

	GridView gridView;
	SectionAdapter adapter;

	/**
	 * Usable content width in pixels, which the adapter splits among the columns; it is recomputed
	 * on a configuration change.
	 */
	int columnWidth = 0;

	/**
	 * In picker mode results do not open a new screen; selectedFilePath keeps the last result so
	 * onResume can post it, and an empty value means there is nothing to post.
	 */
	boolean pickingMode = false;
	String selectedFilePath = "";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct.
	 */
	int REQUEST_CAPTURE_VIDEO = 0;
	int REQUEST_CAPTURE_PHOTO = 1;
	int REQUEST_PICK_PHOTO = 2;
	int REQUEST_PICK_VIDEO = 3;
	int REQUEST_PICK_CONTACT = 4;

	/**
	 * Output locations handed to the camera app, kept so onActivityResult can find the captured
	 * file after the camera returns.
	 */
	Uri videoUri;
	Uri photoUri;

	/**
	 * Work parked across a permission request: the contact pick result waits for storage access,
	 * and the chosen media type waits for the camera and storage permissions.
	 */
	Intent pendingIntent;
	MediaType pendingMediaType;

	/**
	 * Sets the action bar title and menu state before the fragment is attached, and stores the
	 * caller's context for later resource lookups.
	 */
	public static ArchiveFragment newInstance(Context context) {
		ArchiveFragment fragment = new ArchiveFragment();
		fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_archive)));
		fragment.getActionBar().setMenuState(3);
		fragment.context21 = context;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.archive_fragment, container, false);

		// Falls back to the host activity when the fragment was recreated without going
		// through newInstance.
		if(context21==null) context21 = getActivity();

		activity = (BaseActivity)getActivity();

		setupActionBar();

		// Must be read before LoadSectionsTask starts, because the task drops the metadata section
		// when picking.
		pickingMode = SurferUtils.isPickerMode(this);

		gridView = (GridView) view.findViewById(R.id.archiveGrid);
		gridView.setOnItemClickListener(this);
		adapter = new SectionAdapter(context21);
		gridView.setAdapter(adapter);
		// The width is set before the task finishes so cells can be sized; until setColumns runs,
		// the adapter reports zero items and the grid stays empty.
		columnWidth = SurferUtils.getContentWidth(activity);

		new LoadSectionsTask().execute();

		hideDarkView(view);

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		setupActionBar();

		// In picker mode, a path left by onActivityResult is handed to the event bus subscriber
		// when this fragment returns to the front, instead of opening a document-type screen.
		if(pickingMode && !TextUtils.isEmpty(selectedFilePath)){
			EventBusFilePicker ev = new EventBusFilePicker(selectedFilePath);
			EventBus.getDefault().post(ev);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Width and column count may differ in the new orientation, so the grid and the adapter
		// are both updated; setColumns also recounts rows for the separator logic.
		columnWidth = SurferUtils.getContentWidth(activity);
		int sectionNumColumns = context21.getResources()
				.getInteger(R.integer.archive_section_num_columns);
		gridView.setNumColumns(sectionNumColumns);

		adapter.setColumns(sectionNumColumns);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped label is matched case-insensitively against localized strings, so dispatch
		// follows the label text rather than its position in the array.
		String sectionName = sectionNames[position];

		if (sectionName.equalsIgnoreCase(context21.getResources()
				.getString(R.string.archive_section_document))) {

			activity.reshowFragment(FilePickerFragment.newInstance(context21));
			return;
		}

		if (sectionName.equalsIgnoreCase(context21.getResources().getString(
				R.string.archive_section_metadata))) {

			activity.reshowFragment(DocumentTypesFragment.newInstance(context21, context21
					.getResources().getString(
							R.string.archive_section_metadata),
					DocumentTypesFragment.DocumentKind.META,
					DocumentTypesFragment.Mode.ARCHIVE, ""));

			return;
		}

		if (sectionName.equalsIgnoreCase(context21.getResources().getString(
				R.string.archive_section_photo))) {

			askForPhotos(MediaType.FOTO);
			return;
		}

		if (sectionName.equalsIgnoreCase(context21.getResources().getString(
				R.string.archive_section_video))) {

			askForPhotos(MediaType.VIDEO);
			return;
		}

		if (sectionName.equalsIgnoreCase(context21.getResources().getString(
				R.string.archive_section_geo))) {

			// the geo section has no action
			return;
		}

		if (sectionName.equalsIgnoreCase(context21.getResources().getString(
				R.string.archive_section_contact))) {

			requestReadContacts();

			return;
		}

		if (sectionName.equalsIgnoreCase(context21.getResources().getString(
				R.string.archive_section_multi_file))) {

			activity.reshowFragment(MultiFileFragment.newInstance(context21));
			return;
		}
	}
	/**
	 * Opens the contact picker if READ_CONTACTS is held, otherwise asks for it; after the grant,
	 * EasyPermissions calls this method again under code 19002, so the picker opens without
	 * another tap.
	 */
	@AfterPermissionGranted(19002)
	private void requestReadContacts(){
		String[] perms = { Manifest.permission.READ_CONTACTS };
		if (EasyPermissions.hasPermissions(context21, perms)) {
			Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			this.startActivityForResult(intent, REQUEST_PICK_CONTACT);
		} else {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(this, 
					getString(R.string.read_contacts_rationale),
					19002, perms);
		}
	}
	/**
	 * Shows a two-choice dialog for the given media type: pick an existing item from the gallery,
	 * or record a new one through the permission-gated capture method. The title and the capture
	 * icon switch between photo and video.
	 */
	private void askForPhotos(final MediaType mediaType){

		LayoutInflater inflater = LayoutInflater.from(context21);
		View view = inflater.inflate(R.layout.chose_pickup_media, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context21);

		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setTitle(WordUtils.capitalizeFully(mediaType == MediaType.FOTO ? context21.getString(R.string.archive_section_photo) : context21.getString(R.string.archive_section_video)));
		

		RelativeLayout choose = (RelativeLayout) view.findViewById(R.id.mediaChooseFromGallery);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent;
				int requestCode;
				if(mediaType == MediaType.FOTO){
					photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					requestCode = REQUEST_PICK_PHOTO;
				}
				else{
					photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					requestCode = REQUEST_PICK_VIDEO;
				}
				// If no activity can handle the intent, the call throws; the error is only logged
				// and the dialog still closes.
				try{
					startActivityForResult(photoPickerIntent, requestCode);
				} catch (Exception ex) {
					Log.d("errore", ex.toString());
					ex.printStackTrace();
				}
				dialog.cancel();
			}
		});

		RelativeLayout make = (RelativeLayout) view.findViewById(R.id.mediaMakeNewOneContainer);
		if(mediaType == MediaType.FOTO){
			ImageView ic_media = (ImageView) make.findViewById(R.id.ic_media);
			ic_media.setImageDrawable(context21.getResources().getDrawable(R.drawable.ic_dialog_camera));
		}
		else{
			ImageView ic_media = (ImageView) make.findViewById(R.id.ic_media);
			ic_media.setImageDrawable(context21.getResources().getDrawable(R.drawable.ic_dialog_video));
		}
		make.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The media type is stored in a field because the capture method may be rerun by
				// the permission callback, which passes no arguments.
				pendingMediaType = mediaType;
				requestWriteExternalStorageForMake();
			}
		});

		dialog.show();	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first, so a cancelled or unmatched result leaves no stale path for onResume to
		// post in picker mode.
		this.selectedFilePath = "";
		if (requestCode == REQUEST_CAPTURE_VIDEO
				&& resultCode == Activity.RESULT_OK){
			// The broadcast asks the media scanner to index the new file; the path is then
			// recovered from the provider URI saved before capture.
			context21.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));
			this.selectedFilePath = ExternalStoragePublicFileProvider.getFileForUri(videoUri).getAbsolutePath();
			this.showFragment(DocumentTypesFragment.newInstance(context21, context21.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.VIDEO,
					DocumentTypesFragment.Mode.ARCHIVE, selectedFilePath));
		}
		if (requestCode == REQUEST_CAPTURE_PHOTO
				&& resultCode == Activity.RESULT_OK){
			context21.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

			this.selectedFilePath = ExternalStoragePublicFileProvider.getFileForUri(photoUri).getAbsolutePath();
			this.showFragment(DocumentTypesFragment.newInstance(context21, context21.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.PHOTO,
					DocumentTypesFragment.Mode.ARCHIVE, selectedFilePath));
		}
		if (requestCode == REQUEST_PICK_PHOTO
				&& resultCode == Activity.RESULT_OK){
			// The gallery returns a content URI whose DATA column holds a file system path; if no
			// cursor or no row comes back, the method returns with the path still empty.
			Uri selectedImage = data.getData();
			ContentResolver cr= activity.getContentResolver();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) picturePath = cursor.getString(0);
				cursor.close();
			}
			if (picturePath == null) return;
			this.selectedFilePath = picturePath;
			this.showFragment(DocumentTypesFragment.newInstance(context21, context21.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.PHOTO,
					DocumentTypesFragment.Mode.ARCHIVE, selectedFilePath));
		}
		if (requestCode == REQUEST_PICK_VIDEO
				&& resultCode == Activity.RESULT_OK){
			Uri selectedImage = data.getData();
			ContentResolver cr= activity.getContentResolver();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			String picturePath = cursor.getString(0);
			cursor.close();
			this.selectedFilePath = picturePath;
			this.showFragment(DocumentTypesFragment.newInstance(context21, context21.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.VIDEO,
					DocumentTypesFragment.Mode.ARCHIVE, selectedFilePath));
		}
		// Contact results need storage access to write the vCard, so the intent is parked in
		// pendingIntent and the permission-gated method finishes the work.
		if (requestCode == REQUEST_PICK_CONTACT){
			if (resultCode == Activity.RESULT_OK) {
				pendingIntent = data;
				requestWriteExternalStorage();
			}
		}
	}
	/**
	 * With storage permission, reads the picked contact's lookup key and display name and fetches
	 * its vCard through the vCard content URI. It writes the vCard to a temporary folder under
	 * external storage as name_contact.vcf, then opens the contact document-type screen for that
	 * file. Without permission it asks for it and is rerun under code 19003. Any failure while
	 * reading or writing is only printed.
	 */
	@AfterPermissionGranted(19003)
	private void requestWriteExternalStorage(){
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (EasyPermissions.hasPermissions(context21, perms)) {
			Cursor cursor;
	    	String name;
			Uri uri = pendingIntent.getData();
			// The parked intent is consumed here; it is set again only by a new contact result.
			pendingIntent = null;
	    	cursor = getActivity().managedQuery(uri, null, null, null, null);
	    	cursor.moveToFirst();
	    	String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
	    	name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	    	Uri vUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
    		AssetFileDescriptor fd;
    		try {
    			fd = context21.getContentResolver().openAssetFileDescriptor(vUri, "r");
    			FileInputStream fis;
    			byte[] b;
    			fis = fd.createInputStream();
    			// with an unknown length the whole vCard is read into the buffer
    			if (fd.getDeclaredLength() < 0) {
    				b = readStream(fis);
    			} else {
    				b = new byte[(int) fd.getDeclaredLength()];
    			}
    			fis.read(b);
    			String vcard = new String(b);
    			String filePath = SurferUtils.getExternalStorageRoot().getAbsolutePath() + "/SurferMobileTemp";
    			File dir = new File(filePath);
    			if(!dir.exists())
    				dir.mkdirs();
    			// Spaces and slashes in the display name become underscores so the name forms a
    			// single file name, e.g. "My Card/Home" becomes My_Card_Home_contact.vcf.
    			name = name.replace(" ", "_").replace("/", "_").replace(File.separator, "_");
    			File file = new File(dir,name+"_contact.vcf");
    			FileOutputStream fos;
    			fos = new FileOutputStream(file);
    			fos.write(vcard.getBytes());
    			this.selectedFilePath = file.getAbsolutePath();
    			this.showFragment(DocumentTypesFragment.newInstance(context21, context21.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.CONTACT,
    					DocumentTypesFragment.Mode.ARCHIVE, selectedFilePath));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
		} else {
			EasyPermissions.requestPermissions(this,
					getString(R.string.write_ext_storage_rationale),
					19003, perms);
		}
	}
	/**
	 * With storage and camera permission, builds a capture intent for pendingMediaType whose
	 * output is a new file in the temp directory, exposed through the file provider, and starts
	 * the camera. The URI is kept in photoUri or videoUri for onActivityResult. Video is requested
	 * at high quality (1) and at most 60 seconds. Without both permissions it asks for them and is
	 * rerun under code 19004.
	 */
	@AfterPermissionGranted(19004)
	private void requestWriteExternalStorageForMake(){
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		if (EasyPermissions.hasPermissions(context21, perms)) {
			Intent intent;
			int requestCode;
			File tempDir = SurferUtils.getSurferTempDirectory();
			if(pendingMediaType == MediaType.FOTO){
				String picturename = SurferUtils.nextPictureName(context21);
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photoUri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", new File(tempDir, picturename+".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				requestCode = REQUEST_CAPTURE_PHOTO;
			}
			else{
				String videoname = SurferUtils.nextVideoName(context21);
				intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);			
				videoUri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", new File(tempDir, videoname+".mp4"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
				requestCode = REQUEST_CAPTURE_VIDEO;
			}
			// Cleared after use, so the dialog must set the type again before the next capture.
			pendingMediaType = null;
			try{
				startActivityForResult(intent, requestCode);
			} catch (Exception ex) {
				Log.d("errore", ex.toString());
				ex.printStackTrace();
			}
		} else {
			EasyPermissions.requestPermissions(this,
					getString(R.string.write_ext_storage_and_camera_rationale),
					19004, perms);
		}
	}

	/**
	 * Opens result screens only outside picker mode; in picker mode the path in selectedFilePath
	 * is delivered by onResume instead.
	 */
	private void showFragment(OfflineSignFragment fragment) {

		if(fragment != null && !pickingMode){
			activity.reshowFragment(fragment);
		}
	}

	/**
	 * Reads the section label and icon arrays in the background, using the debug arrays when debug
	 * is enabled, then on the UI thread passes the column count to the adapter so the grid shows
	 * them. Any exception makes the task report failure, and the adapter count is left unchanged.
	 */
	class LoadSectionsTask extends AsyncTask<Void, Void, Boolean> {

		Boolean succeeded = true;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				if (SurferUtils.isDebugEnabled()) {
					sectionNames = context21.getResources().getStringArray(
							R.array.archive_sections_debug);
					sectionIcons = context21.getResources().getStringArray(
							R.array.archive_sections_ic_debug);
				} else {
					sectionNames = context21.getResources().getStringArray(
							R.array.archive_sections);
					sectionIcons = context21.getResources().getStringArray(
							R.array.archive_sections_ic);
				}
				// The metadata section is removed from both arrays, by label and by icon name, so
				// the two stay aligned.
				if(pickingMode && sectionNames != null && sectionNames.length > 0){
					sectionNames = ArrayUtils.removeElement(sectionNames, context21.getString(R.string.archive_section_metadata));
					sectionIcons = ArrayUtils.removeElement(sectionIcons, "ic_tab_meta");
				}
			} catch (Exception e) {
				succeeded = false;
			}
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			applySections(success);
		}

		protected void applySections(Boolean success) {

			if (success) {
				int sectionNumColumns = context21.getResources()
						.getInteger(R.integer.archive_section_num_columns);
				adapter.setColumns(sectionNumColumns);
			}
		}
	}

	/**
	 * Lays out the sections as square cells with separator lines only between cells; its count
	 * stays zero until setColumns has run.
	 */
	public class SectionAdapter extends BaseAdapter {

		LayoutInflater inflater;

		int columns = 0;
		int rows = 0;
		int count = 0;
		int cellWidth = 0;

		public void setColumns(int columns) {
			count = sectionNames.length;
			this.columns = columns;
			// Rows are rounded up so a partial last row counts, e.g. 7 sections in 3 columns give
			// 3 rows.
			this.rows = (int) Math.ceil((double) count / (double) this.columns);
			notifyDataSetChanged();
		}

		public SectionAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.count;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			View v = view;
			ImageView picture;
			View rightSeparator;
			View bottomSeparator;
			TextView name;
			RelativeLayout imageContainer;

			if (v == null) {
				v = inflater.inflate(R.layout.grid_cell, viewGroup, false);
			}

			picture = (ImageView) v.findViewById(R.id.image);
			rightSeparator = v.findViewById(R.id.rightSeparator);
			bottomSeparator = v.findViewById(R.id.bottomSeparator);
			imageContainer = (RelativeLayout) v
					.findViewById(R.id.imageContainer);

			// determino la riga e la colonna
			int row;
			int col;

			// Row and column are 1-based: with 3 columns, position 4 is row 2, column 2.
			row = (int) (Math.floor((double) i / (double) columns) + 1);
			col = (i % columns) + 1;

			// Both separators are reset to visible first, because a recycled cell may still hide
			// one from an earlier position.
			rightSeparator.setVisibility(View.VISIBLE);
			bottomSeparator.setVisibility(View.VISIBLE);

			// The last row loses its bottom line and the last column its right line, so separators
			// sit only between cells.
			if (row == rows) {
				// ultima riga
				bottomSeparator.setVisibility(View.GONE);
			}

			if (col == columns) {
				rightSeparator.setVisibility(View.GONE);
			}

			// dimensiono la cella in base alla larghezza del contenuto
			cellWidth = columnWidth / columns;
			int w = cellWidth;
			int h = cellWidth;

			ViewGroup.LayoutParams params = imageContainer.getLayoutParams();

			params.height = h;
			/* risolvo il problema della larghezza dell'ultima colonna che eccede */
			if (col == columns) {
				// Integer division can leave pixels over, and the last column takes them so the
				// row fills the width: with a width of 1000 and 3 columns, the cells are 333, 333
				// and 334.
				int newCellWidth = columnWidth - (cellWidth * (columns - 1));
				w = newCellWidth;
			}
			params.width = w;

			name = ((TextView) v.findViewById(R.id.text));
			name.setText(sectionNames[i]);

			// The icon name is resolved at draw time to a drawable resource id in this package and
			// loaded into the cell by Picasso.
			Picasso.with(context21)
					.load(context21.getResources().getIdentifier(sectionIcons[i],
							"drawable", context21.getPackageName()))
					.into(picture);

			return v;
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns every byte read; an empty stream
	 * gives an empty array.
	 */
	public byte[] readStream(InputStream iStream) throws IOException
	{

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (true) {
			int r = iStream.read(b);
			if (r == -1) break;
			bo.write(b, 0, r);
		}
		return bo.toByteArray();
	}
}
