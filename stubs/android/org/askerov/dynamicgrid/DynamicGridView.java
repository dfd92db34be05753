// Stand-in for the DynamicGrid library's grid view (not served here): a GridView whose cells are reordered by dragging in edit mode.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDropListener dropListener;
    private boolean editMode;
    private int draggedPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    /** Starts dragging the cell at position; the finger's moves then carry it through the grid. */
    public void startEditMode(int position) {
        editMode = true;
        draggedPosition = position;
    }

    public void stopEditMode() {
        editMode = false;
        draggedPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Unlike the grid library, no floating copy of the dragged cell follows the finger
                // and the other cells are not animated. Once the finger is over another cell, the
                // item is simply moved in the adapter, and notifyDataSetChanged redraws the grid.
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && draggedPosition != INVALID_POSITION && target != draggedPosition
                        && getAdapter() instanceof BaseDynamicGridAdapter) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(draggedPosition, target);
                    draggedPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dropListener != null) {
                    dropListener.onActionDrop();
                } else {
                    stopEditMode();
                }
                break;
        }
        return true;
    }
}
