package it.zalvodex.surfermobile.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import it.zalvodex.surfermobile.R;

/**
 * Wraps an AlertDialog that shows a progress layout and a cancel button. It is built in the
 * constructor but only appears when show() is called.
 */
public class LoadingDialog {

    AlertDialog dialog;
    Context context;
    String title;
    DialogInterface.OnClickListener cancelListener;

    ProgressBar progressBar;

    public LoadingDialog(Context context, String title, DialogInterface.OnClickListener cancelListener) {
        this.context = context;
        this.title = title;
        this.cancelListener = cancelListener;

        // Inflo la view utilizzata per il dialog
        View progressView = LayoutInflater.from(context).inflate(R.layout.loading_dialog_progress, null);

        // Utilizzo il builder di android per creare il dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progressView);
        // The bar is looked up in the inflated view, which stays reachable after the builder is
        // done.
        progressBar = (ProgressBar)progressView.findViewById(R.id.progressBar);
        // Setto bottone di annullamento
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), this.cancelListener);
        // Creo il dialog (ma non lo visualizzo)
        dialog = builder.create();
        // Back and outside touches are ignored, so only the cancel button or dismiss() closes it.
        dialog.setCancelable(false);
        // Setto titolo
        dialog.setTitle(this.title);
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

}
