/*
 * Lists the document's signed signature fields, each with its name and signing date, in a
 * RecyclerView. Its adapter starts empty and is refilled from the activity on each refresh.
 * Tapping a row moves the viewer to that field's page. If the activity finds an enabled field with
 * that name, the field is also passed to onSignatureTapListener.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.pdf.PDFViewerFragment;
import com.dalnedor.android.utils.Dates;

import java.util.ArrayList;

/**
 * This class shows the signatures of the document that are already signed.
 */
public class SMPSignaturesSigned extends SMPFile {

    /**
     * These constants hide the identical ones inherited from SMPFile and hold the same key
     * strings.
     */
    public static final String KEY_PDF = "file";
    public static final String KEY_PASSWORD = "password";

    private RecyclerView rvSignatures;

    /**
     * Created in setUpView, which must run before refresh because refresh writes its dataset.
     */
    private SignatureAdapter mAdapter;

    @Override
    protected int getLayoutID() {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_signed;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.pdfvieweractivity_menu_signatures_signed);
    }

    @Override
    protected void setUpView(View rootView) {
        rvSignatures = rootView.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_signed_rv);

        rvSignatures.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvSignatures.setLayoutManager(layoutManager);

        // An empty array lets the list show zero rows until refresh supplies data.
        DalnedorFEAData.SignatureFieldSigned[] signatures = new DalnedorFEAData.SignatureFieldSigned[0];
        mAdapter = new SignatureAdapter(signatures);
        rvSignatures.setAdapter(mAdapter);
    }

    @Override
    protected void refresh(String filePath, String password) {

        // filePath and password are ignored; the rows come only from the activity.
        ArrayList<DalnedorFEAData.SignatureFieldSigned> signed = getPDFViewerActivity().getSignedSignatureFields();

        // A null list from the activity leaves the rows already shown in place.
        if (signed != null) {

            DalnedorFEAData.SignatureFieldSigned[] signatures = new DalnedorFEAData.SignatureFieldSigned[signed.size()];

            // Copied into a fresh array, so later changes to the activity's list appear only after
            // the next refresh.
            for (int i = 0; i < signatures.length; ++i)
                signatures[i] = signed.get(i);

            mAdapter.mDataset = signatures;
            mAdapter.notifyDataSetChanged();
        }
    }

    public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.ViewHolder> {

        private DalnedorFEAData.SignatureFieldSigned[] mDataset;

        public SignatureAdapter(DalnedorFEAData.SignatureFieldSigned[] dataSet) {
            mDataset = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            View root = LayoutInflater.from(context).inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_signed, parent, false);

            ViewHolder vh = new ViewHolder(root);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            final DalnedorFEAData.SignatureFieldSigned signatureField = mDataset[i];
            holder.tvSignatureName.setText(signatureField.name);

            // The date uses this fixed day-first pattern with hours and minutes, not a
            // locale-chosen format, so every row looks the same in any language.
            final String date = Dates.getStringFromCalendar(signatureField.date, "dd/MM/yyyy - kk:mm", false);
            holder.tvSignatureDate.setText(date);

            // Unlike the unsigned list, every row gets a listener. The name lookup and the enabled
            // check both run at tap time, so the page jump always happens and opening the field
            // depends on the viewer's state when tapped.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPDFViewerActivity().goToPage(signatureField.page);

                    final PDFViewerFragment.SignatureField sf = getPDFViewerActivity().getSignatureFieldByName(signatureField.name);

                    if (sf != null && getPDFViewerActivity().getSignatureFieldEnabled(sf)) {
                        getPDFViewerActivity().onSignatureTapListener(sf);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until a refresh receives a non-null list.
            return mDataset.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView tvSignatureName;
            public TextView tvSignatureDate;

            /**
             * The two text views are looked up once per holder and reused each time the holder is
             * bound to another row.
             */
            public ViewHolder(View v) {
                super(v);

                root = v;
                tvSignatureName = root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_signed_name);
                tvSignatureDate = root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_signed_date);
            }
        }
    }
}
