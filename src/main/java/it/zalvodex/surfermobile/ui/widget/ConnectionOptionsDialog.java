/*
 * Shows a password prompt as a modal dialog and reports the result through
 * ConnectionOptionsListener. The constructor builds the whole dialog once: it inflates the
 * password layout, keeps its text field, and wires two buttons that each call the listener and
 * then close the dialog. show() and dismiss() only forward to the built dialog, so the object can
 * be reused after construction without rebuilding anything.
 */
package it.zalvodex.surfermobile.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.SurferUtils;

public class ConnectionOptionsDialog {

    private androidx.appcompat.app.AlertDialog dialog;

    private ConnectionOptionsListener  listener;

    private String title;

    private EditText passwordField;

    /**
     * Each button press produces exactly one of these two callbacks, just before the dialog
     * closes.
     */
    public interface ConnectionOptionsListener {

        void onCancel();

        void onPasswordEntered(String password);

    }

    public ConnectionOptionsDialog(Context context, String title, ConnectionOptionsListener listener) {
        this.title = title;
        this.listener = listener;

        // Inflo la view utilizzata per il dialog
        View progressView = LayoutInflater.from(context).inflate(R.layout.password_dialog, null);

        // Utilizzo il builder di android per creare il dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setView(progressView);

        // Kept as a field so the OK handler can read the text at click time rather than at
        // construction.
        passwordField = (EditText)progressView.findViewById(R.id.txtPassword);

        if(SurferUtils.isDebugEnabled()){
            passwordField.setText("TM");
        }

        // The listener is notified before dismissing, so it runs while the dialog is still
        // showing.
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ConnectionOptionsDialog.this.listener.onCancel();
                        ConnectionOptionsDialog.this.dismiss();
                    }
                });

        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An untouched field gives an empty string, not null.
                ConnectionOptionsDialog.this.listener.onPasswordEntered(passwordField.getText().toString());
                ConnectionOptionsDialog.this.dismiss();
            }
        });
        // Creo il dialog (ma non lo visualizzo)
        dialog = builder.create();
        // The back key and outside taps cannot close it, so it ends only through a button or an
        // explicit dismiss().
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
