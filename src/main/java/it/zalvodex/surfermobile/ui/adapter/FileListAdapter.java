/*
 * Lists files and folders for a picker, drawing each row in one of four ways. A folder shows its
 * name and folder icon, a video shows a MediaStore micro thumbnail, an image is loaded and cropped
 * by Picasso, and anything else shows its extension as text. The extension tests use the two
 * lowercase arrays, and sizes come from formatSize with unit names read from resources. setFiles
 * replaces the list the rows are read from.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.zalvodex.surfermobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

public class FileListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	ArrayList<File> files;
	/**
	 * Taken from the context for the MediaStore query and thumbnail lookup in getView.
	 */
	ContentResolver resolver;
	
	/**
	 * Compared with the extension exactly as written, so "MP4" or "JPG" does not match and falls
	 * through to the plain-text case.
	 */
	final String[] videoExtensions =  {"avi","mp4","3gp" ,"mov"};
	final String[] imageExtensions =  {"jpeg", "jpg", "png" , "gif", "bmp", "wbmp"};

	public FileListAdapter(Context context) {
		inflater = LayoutInflater.from(context);

		this.context = context;
		files = new ArrayList<File>();
		
		resolver = this.context.getContentResolver();

	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public File getFile(int position) {
		return files.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final File file = getFile(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_picker_row, parent,
					false);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.filetype);
			holder.folderView = (TextView) convertView
					.findViewById(R.id.foldername);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.filename);
			holder.sizeView = (TextView) convertView
					.findViewById(R.id.filesize);
			holder.thumbnailView = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
	     if(file.isDirectory() )
	    		 {
	    	// It is one of the cases : 1
	    	holder.typeView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.GONE);
			holder.sizeView.setVisibility(View.GONE);
			holder.folderView.setVisibility(View.VISIBLE);
			holder.folderView.setText(file.getName());
			holder.thumbnailView.setVisibility(View.VISIBLE);
			holder.thumbnailView.setImageResource(R.drawable.ic_folder_root);
			
	    	 
		}
	    else 
	    	{// It is one of the cases : 2,3 or 4
	    		
				holder.nameView.setVisibility(View.VISIBLE);
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.folderView.setVisibility(View.GONE);
				holder.nameView.setText(file.getName());
				// Only regular files get a size; an entry that is neither a directory nor a file
				// gets an empty size.
				if (file.isFile())
					holder.sizeView.setText(formatSize(file.length()));
				else
					holder.sizeView.setText("");	
				
				
				//Check if the device runs Android 2.0 or higher
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					try {
						// The type label is hidden and the thumbnail shown up front; the video and
						// other-file cases may hide the thumbnail again.
						holder.typeView.setVisibility(View.GONE);
						holder.thumbnailView.setVisibility(View.VISIBLE);
						
						// It is the case : 2
							if(Arrays.asList(videoExtensions).contains(getExtension(file))) {
									
								String[] proj = { MediaStore.Video.Media._ID };
					
								// Looks up the video's MediaStore id by matching its absolute path
								// against the DATA column; only the first matching row is used.
								Cursor videoCursor = resolver.query(
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
										MediaStore.Video.Media.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
								Bitmap thumb = null;
					
								if( videoCursor != null ) {
									if(videoCursor.getCount() > 0) {
										videoCursor.moveToFirst();
					
										int videoID = videoCursor.getInt(0);
					
										thumb =
												MediaStore.Video.Thumbnails.getThumbnail(resolver, 
														videoID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
									}
									// The cursor is closed whether or not a row was found.
									videoCursor.close();
								}
								
								// With no indexed entry or no thumbnail, the image area is made
								// invisible, which keeps its space in the layout.
								if (thumb == null){
									holder.thumbnailView.setVisibility(View.INVISIBLE);
								}
								else
									holder.thumbnailView.setImageBitmap(thumb);
								
							}
							
							// It is the case : 3
							else if (Arrays.asList(imageExtensions).contains(getExtension(file)))
							{
								// Picasso loads the file off the main thread, resized to the
								// folder icon's dimensions and center-cropped, with the same tile
								// as placeholder and error image.
								Picasso.with(context).load(file).placeholder(R.drawable.bkg_grid_tile_fake)
								.error(R.drawable.bkg_grid_tile_fake).resize((int)context.getResources().getDimension(R.dimen.ic_folder_width), (int)context.getResources().getDimension(R.dimen.ic_folder_height))
								.centerCrop().into(holder.thumbnailView);
							}
							
							// It is the case : 4
							else
							{
								// Scrivere al centro l'estensione
	
				    			
				    			String fileExtension = FilenameUtils.getExtension(file.getPath()).toUpperCase();
				    			
				    			holder.typeView.setVisibility(View.VISIBLE);
								// Only three-letter extensions are shown as they are: "notes.txt"
								// shows TXT, while "report.docx" or a name with no extension shows
								// FILE.
								if (fileExtension.length() != 3){
									fileExtension="FILE";
								}
										holder.typeView.setText(fileExtension);
								holder.thumbnailView.setVisibility(View.INVISIBLE);
				    			
							}
						
						}
						catch (Exception e) {
						// Any failure while building the thumbnail is printed, and the row is
						// returned as far as it was set up.
						e.printStackTrace();
						}
						catch (Error e) {
							e.printStackTrace();
							} 
					}
			

	    	}

		return convertView;
	}

	/**
	 * Picks the largest unit whose power of 1024 the size reaches and rounds to a whole number.
	 * With at least two units, 1536 bytes gives i = 1 and 1536 / 1024 = 1.5, rounded to 2, so "2 "
	 * plus units[1]; 500 bytes gives i = 0 and "500 " plus units[0]. The units array needs at
	 * least one entry.
	 */
	String formatSize(long size) {
		final String[] units = context.getResources().getStringArray(
				R.array.size_units);
		for (int i = units.length - 1; i >= 0; i--) {
			if (size >= Math.pow(1024, i)) {
				return Math.round(((double) size) / Math.pow(1024, i)) + " "
						+ units[i];
			}
		}
		// Reached only when no unit fits, such as a size of 0, which fails 0 >= 1024^0.
		return size + " " + units[0];
	}

	class ViewHolder {
		TextView nameView,folderView,sizeView,typeView;
		ImageView thumbnailView;
	}

	public void setFiles(ArrayList<File> files) {
		// Keeps the caller's list, not a copy.
		this.files = files;
		notifyDataSetChanged();
	}
	
	String getExtension(File file){
		return FilenameUtils.getExtension(file.getName());
	}
}
