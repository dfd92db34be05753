/*
 * Shows a single-choice list of four notification filters, marks the current one with its check
 * view, and reports the chosen index (0 to 3) to a listener before closing. Rows and checks pair
 * by position: row1 goes with check1 and index 0, through row4 with check4 and index 3. All checks
 * start hidden, and only the one matching the incoming filter is then shown, so a value outside 0
 * to 3 leaves none marked.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import it.zalvodex.surfermobile.R;

public class NotificationFilterDialog extends DialogFragment
{
    private Context context;
    /**
     * Optional receiver of the choice; every click handler checks it for null, so a dialog built
     * without one simply closes.
     */
    private FilterSelectionListener listener;
    private int selectedFilter;
    private View option1View;
    private View option2View;
    private View option3View;
    private View option4View;

    /**
     * Sets the fields directly on the new instance; the filter value only decides which check is
     * shown when the view is built.
     */
    public static NotificationFilterDialog newInstance(final Context context, final int selectedFilter, final FilterSelectionListener listener)
    {
        NotificationFilterDialog d = new NotificationFilterDialog();
        d.context = context;
        d.listener = listener;
        d.selectedFilter = selectedFilter;
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notification_filter_type, null);
        getDialog().setTitle(getString(R.string.dialog_filter_notification_title));

        option1View = view.findViewById(R.id.check1);
        option1View.setVisibility(View.GONE);

        option2View = view.findViewById(R.id.check2);
        option2View.setVisibility(View.GONE);

        option3View = view.findViewById(R.id.check3);
        option3View.setVisibility(View.GONE);

        option4View = view.findViewById(R.id.check4);
        option4View.setVisibility(View.GONE);

        switch (selectedFilter)
        {
            case 0:
                option1View.setVisibility(View.VISIBLE);
                break;
            case 1:
                option2View.setVisibility(View.VISIBLE);
                break;
            case 2:
                option3View.setVisibility(View.VISIBLE);
                break;
            case 3:
                option4View.setVisibility(View.VISIBLE);
                break;
        }

        // Each row handler shows its own check, hides the other three, passes its index to the
        // listener and then dismisses; for example, tapping row3 reports 2.
        view.findViewById(R.id.row1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                option1View.setVisibility(View.VISIBLE);
                option2View.setVisibility(View.GONE);
                option3View.setVisibility(View.GONE);
                option4View.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFilterSelected(0);
                }
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.row2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                option1View.setVisibility(View.GONE);
                option2View.setVisibility(View.VISIBLE);
                option3View.setVisibility(View.GONE);
                option4View.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFilterSelected(1);
                }
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.row3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                option1View.setVisibility(View.GONE);
                option2View.setVisibility(View.GONE);
                option3View.setVisibility(View.VISIBLE);
                option4View.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFilterSelected(2);
                }
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.row4).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                option1View.setVisibility(View.GONE);
                option2View.setVisibility(View.GONE);
                option3View.setVisibility(View.GONE);
                option4View.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onFilterSelected(3);
                }
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Implemented by the caller to receive the selected index, which is one of 0, 1, 2 or 3.
     */
    public interface FilterSelectionListener
    {
        void onFilterSelected(int filter);
    }
}
