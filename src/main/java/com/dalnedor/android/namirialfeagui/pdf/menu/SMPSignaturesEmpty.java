/*
 * Lists the document's unsigned signature fields in a RecyclerView, with an action button below
 * them. setUpView installs an adapter holding an empty array. refresh copies the activity's
 * current empty fields into that adapter, labels the button from the activity, and shows the
 * button only when the list has rows. Tapping a row jumps to the field's page and opens the field
 * if the activity still reports it enabled. Tapping the button hands control to the activity's
 * startAction.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.pdf.PDFViewerFragment;

import java.util.ArrayList;

/**
 * This class shows the signature fields of the document that have not been signed yet.
 */
public class SMPSignaturesEmpty extends SMPFile implements View.OnClickListener {

    /**
     * These constants hide the identical ones inherited from SMPFile and hold the same key
     * strings.
     */
    public static final String KEY_PDF = "file";
    public static final String KEY_PASSWORD = "password";

    private RecyclerView rvSignatures;
    private Button bAction;

    /**
     * Created in setUpView. refresh assigns its dataset directly, so setUpView must run before
     * refresh.
     */
    private SignatureAdapter mAdapter;

    @Override
    protected int getLayoutID() {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_empty;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.pdfvieweractivity_menu_signatures_empty);
    }

    @Override
    protected void setUpView(View rootView) {
        rvSignatures = rootView.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_empty_rv);
        bAction = rootView.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_empty_button);

        rvSignatures.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvSignatures.setLayoutManager(layoutManager);

        // Starting with an empty array lets the list render and report zero rows before refresh
        // supplies data.
        DalnedorFEAData.SignatureFieldEmpty[] signatures = new DalnedorFEAData.SignatureFieldEmpty[0];
        mAdapter = new SignatureAdapter(signatures);
        rvSignatures.setAdapter(mAdapter);

        bAction.setOnClickListener(this);
    }

    @Override
    protected void refresh(String filePath, String password) {

        // filePath and password are ignored; the rows come only from the activity.
        ArrayList<DalnedorFEAData.SignatureFieldEmpty> empties = getPDFViewerActivity().getEmptySignatureFields();

        DalnedorFEAData.SignatureFieldEmpty[] signatures;
        // A null list keeps the previous dataset. The button's visibility is then recomputed from
        // those old rows.
        if (empties != null) {
            signatures = new DalnedorFEAData.SignatureFieldEmpty[empties.size()];

            // Copied into a fresh array, so later changes to the activity's list show only after
            // the next refresh.
            for (int i = 0; i < signatures.length; ++i)
                signatures[i] = empties.get(i);

            mAdapter.mDataset = signatures;
            mAdapter.notifyDataSetChanged();
        }

        final String showLabel = getStartLabel();
        bAction.setText(showLabel);
        // GONE removes the button from the layout when there are no unsigned fields. Example: two
        // rows make it visible, zero rows hide it.
        bAction.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        startAction();
    }

    private void startAction() {
        getPDFViewerActivity().startAction();
    }

    private String getStartLabel() {
        String label = getPDFViewerActivity().getStartLabel();

        // A null label from the activity becomes an empty string before it reaches setText.
        return label == null ? "" : label;
    }

    public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.ViewHolder> {

        private DalnedorFEAData.SignatureFieldEmpty[] mDataset;

        public SignatureAdapter(DalnedorFEAData.SignatureFieldEmpty[] dataSet) {
            mDataset = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            View root = LayoutInflater.from(context).inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_blank, parent, false);

            ViewHolder vh = new ViewHolder(root);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            final DalnedorFEAData.SignatureFieldEmpty signatureField = mDataset[i];
            holder.tvSignatureName.setText(signatureField.name);
            holder.tvSignatureDescription.setText(signatureField.description);
            // INVISIBLE keeps the icon's space, so rows line up whether or not the field is
            // required.
            holder.ivSignatureRequired.setVisibility(signatureField.required ? View.VISIBLE : View.INVISIBLE);

            // The row's data is matched to the viewer's field by name. If no field matches, or the
            // field is disabled, isEnabled stays false.
            final PDFViewerFragment.SignatureField sf = getPDFViewerActivity().getSignatureFieldByName(signatureField.name);
            boolean isEnabled = false;

            if (sf != null) {
                isEnabled = getPDFViewerActivity().getSignatureFieldEnabled(sf);
            }

            if (!isEnabled) {
                // The listener is cleared explicitly because a recycled holder may still carry the
                // listener of an earlier row.
                holder.root.setOnClickListener(null);
            } else {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page jump happens on every tap. The field opens only if it is still
                        // enabled at tap time, since the check made at bind time may be out of
                        // date.
                        getPDFViewerActivity().goToPage(signatureField.page);

                        if (getPDFViewerActivity().getSignatureFieldEnabled(sf)) {
                            getPDFViewerActivity().onSignatureTapListener(sf);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Zero until a refresh receives a non-null list.
            return mDataset.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView tvSignatureName;
            public TextView tvSignatureDescription;
            public ImageView ivSignatureRequired;

            public ViewHolder(View v) {
                super(v);

                root = v;
                tvSignatureName = root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_blank_name);
                tvSignatureDescription = root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_blank_description);
                ivSignatureRequired = root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_blank_required);
            }
        }
    }
}
