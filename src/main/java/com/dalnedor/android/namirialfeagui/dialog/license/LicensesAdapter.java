/*
 * Adapts a list of licenses to RecyclerView rows showing the license code, the holder name and,
 * for test licenses, a TEST marker. A tap on a row is turned back into the license at that row's
 * current position and passed to the OnLicensesListner given at construction.
 */
package com.dalnedor.android.namirialfeagui.dialog.license;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnedor.android.namirialfea.license.multilicense.License;
import com.dalnedor.android.namirialfeagui.R;

import java.util.List;

public class LicensesAdapter extends RecyclerView.Adapter<LicensesAdapter.ViewHolder> {

    private List<License> mLicenses;
    private OnLicensesListner mListner;

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mRootView;
        private final TextView mTextViewLicense;
        private final TextView mTextViewUsername;
        private final TextView mTextViewTest;

        ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;

            mTextViewLicense = mRootView.findViewById(R.id.dialog_text_license_code);
            mTextViewUsername = mRootView.findViewById(R.id.dialog_text_license_user);
            mTextViewTest = mRootView.findViewById(R.id.dialog_text_test);

            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = ViewHolder.this.getAdapterPosition();
                    // The position is read at tap time because holders are reused;
                    // getAdapterPosition returns -1 while the row is being removed or is not yet
                    // laid out, and such taps are ignored.
                    if (position > -1) {
                        License model = mLicenses.get(position);
                        mListner.onClick(model);
                    }
                }
            });
        }
    }

    /**
     * Keeps the given list by reference and reads it directly when counting and binding, so later
     * changes to that list show only after a notify call.
     */
    public LicensesAdapter(List<License> licenses, OnLicensesListner listner) {
        mLicenses = licenses;
        mListner = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_license, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        License license = mLicenses.get(position);

        holder.mTextViewLicense.setText("CODICE LICENZA: " + license.getLicenseCode());
        holder.mTextViewUsername.setText("INTESTATARIO: " + license.getUserName());

        // Both branches set visibility because a recycled holder may still show the marker from a
        // test license it displayed before.
        if(license.isTest()){
            holder.mTextViewTest.setVisibility(View.VISIBLE);
            holder.mTextViewTest.setText("TEST");
        }else{
            holder.mTextViewTest.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mLicenses.size();
    }

    /**
     * Implemented by the list dialog; onClick receives the element of the constructor's list at
     * the tapped row.
     */
    public interface OnLicensesListner {
        public void onClick(License license);
    }
}
