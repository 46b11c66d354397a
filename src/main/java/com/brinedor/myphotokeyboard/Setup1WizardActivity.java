/*
 * Shows a single dialog asking the user to enable the keyboard, with the ime name inserted into
 * its title and its instruction text. Closing the dialog, either with its confirm view or by
 * touching outside it, finishes the activity. onDestroy then shows the same enable message as a
 * long toast, so the hint remains visible after the dialog is gone. onStart and onStop open and
 * close a Flurry session.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.wallpaperkeyboard.R;

public class Setup1WizardActivity extends Activity {

    private Dialog dialog;
    private String toastMessage;
    private String imeName;
    private String setupMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imeName = getResources().getString(R.string.english_ime_name);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.foto_wizard_enable_keyboard_1, null);
        TextView tipsTitle = (TextView) contentView.findViewById(R.id.foto_wizard_title);
        TextView setupAction = (TextView) contentView.findViewById(R.id.setup_wizard_dialog);

        toastMessage = getResources().getString(R.string.enable_keyboard);
        // enable_keyboard is a format pattern whose placeholder is filled with imeName. The result
        // serves as both the dialog title and the toast text.
        toastMessage = String.format(toastMessage, imeName);
        setupMessage = getResources().getString(R.string.setup_wizard_dialog);
        setupMessage = String.format(setupMessage, imeName);

        tipsTitle.setText(toastMessage);
        setupAction.setText(setupMessage);

        dialog = new Dialog(this, R.style.customDialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        // Every way of closing the dialog arrives here, so the activity never stays open after its
        // dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        TextView confirm = (TextView) contentView.findViewById(R.id.foto_wizard_enable_bt);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed while the dialog is still showing, the dialog is dismissed
        // here so it is not left on a destroyed window.
        if (null != this.dialog && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // The toast appears on every destroy, whatever caused the activity to end.
        Toast.makeText(this, toastMessage,
                Toast.LENGTH_LONG).show();
    }
}
