/*
 * Feeds a draggable photo grid in which each item is an Integer key that picks a File from a
 * SparseArray. Each cell shows its position number, a thumbnail and a delete button. getView
 * recycles cells through ViewHolder, whose bind loads the image with Picasso at the square cell
 * size computed once in the constructor. A press on delete goes out by grid position to the
 * ItemRemoveListener the owner sets; this adapter does not remove the item itself.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * Grid adapter whose items are Integer keys into the files map. Each cell is square, with its size
 * taken from the display width divided by the column count.
 */
public class PhotoGridAdapter extends BaseDynamicGridAdapter {

    /**
     * Side of every thumbnail in pixels, fixed at construction, so a new width or column count
     * needs a new adapter.
     */
    private int cellSize;
    /**
     * Holds the caller's map itself. Lookups happen at bind time, so changes to the map show on
     * the next bind.
     */
    private SparseArray<File> files;
    private ItemRemoveListener listener=null;

    /**
     * numColumns must not be zero, or the cell size division throws ArithmeticException.
     */
    public PhotoGridAdapter(Context c, List<Integer> objects, SparseArray<File> files, int numColumns, int displayWidth) {
        super(c, objects, numColumns);

        this.files = files;
        // Integer division, so 1080 pixels over 4 columns gives 270 pixels per cell.
        cellSize = displayWidth/numColumns;
    }

    public void setRemoveListener(ItemRemoveListener listener){
        this.listener = listener;
    }

    /**
     * The keys in their current grid order, which dragging changes.
     */
    @SuppressWarnings("unchecked")
    public List<Integer> getItemIds() {
        // getItems() is a list of Object. The cast through List<?> is unchecked and holds only
        // while every item added is an Integer.
        return (List<Integer>) (List<?>) getItems();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no recycled cell, so one is inflated and its holder
        // stored in the tag; otherwise the tag already holds the holder made earlier.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate( R.layout.multi_file_grid_cell, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call, because a recycled cell still shows the data of its last
        // position.
        holder.bind(position, convertView.getContext());
        return convertView;
    }

    private class ViewHolder {
        private TextView titleView;
        private ImageView imageView, deleteView;

        private ViewHolder(View view) {
            titleView = (TextView)view.findViewById(R.id.item_title);
            imageView = (ImageView)view.findViewById(R.id.item_img);
            deleteView = (ImageView)view.findViewById(R.id.deleteItem);
        }

        void bind(final int position, Context context) {
                // Cells are labeled 1-based by their position in the grid.
                titleView.setText((position+1)+"");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // Any Exception or Error thrown here is only printed, and the cell then keeps the
                // image it showed before.
                try {
                    // The grid item is the key into the files map, not an index into it. A missing
                    // key gives null, which isImageFile receives.
                    File f = files.get((Integer) getItem(position));
                    if (SurferUtils.isImageFile(f)) {
                        // Placeholder and error share the same tile, and resize to cellSize with
                        // centerCrop makes every thumbnail exactly square.
                        Picasso.with(context).load(f).placeholder(R.drawable.bkg_grid_tile_fake)
                                .error(R.drawable.bkg_grid_tile_fake).centerCrop().resize(cellSize, cellSize).into(imageView);
                    } else {
                        // Cancelling first stops an earlier load still queued for this recycled
                        // view from replacing the tile when it finishes.
                        Picasso.with(context).cancelRequest(imageView);
                        imageView.setImageResource(R.drawable.bkg_grid_tile_fake);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }

            // The listener is attached on every bind so a recycled cell reports its current
            // position.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Without a listener the delete button does nothing.
                   if (listener!=null)
                       listener.removeItem(position);
                }
            });
        }
    }

    /**
     * Receives the grid position, not the file key; getItemIds() maps a position to its key.
     */
    public interface ItemRemoveListener{
        public void removeItem(int position);
    }
}
