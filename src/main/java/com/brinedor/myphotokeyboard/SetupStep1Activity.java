/*
 * Follows the same dialog flow as Setup1WizardActivity, but uses the foto_wizard_enable_keyboard
 * layout and a Button as the confirm control, and opens no Flurry session. The dialog shows the
 * formatted enable and setup texts. Any dismissal finishes the activity, and onDestroy then shows
 * the enable text as a long toast.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.wallpaperkeyboard.R;

public class SetupStep1Activity extends Activity {

    private Dialog dialog;
    private String toastMessage;
    private String imeName;
    private String setupMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imeName = getResources().getString(R.string.english_ime_name);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.foto_wizard_enable_keyboard, null);
        TextView tipsTitle = (TextView) contentView.findViewById(R.id.foto_wizard_title);
        TextView setupAction = (TextView) contentView.findViewById(R.id.setup_wizard_dialog);

        toastMessage = getResources().getString(R.string.enable_keyboard);
        // The ime name fills the enable_keyboard pattern. The result is reused for the toast in
        // onDestroy.
        toastMessage = String.format(toastMessage, imeName);
        setupMessage = getResources().getString(R.string.setup_wizard_dialog);
        setupMessage = String.format(setupMessage, imeName);

        tipsTitle.setText(toastMessage);
        setupAction.setText(setupMessage);

        dialog = new Dialog(this,R.style.customDialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        Button confirm = (Button) contentView.findViewById(R.id.foto_wizard_enable_bt);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show() runs last, after the dismiss listener and button handler are in place, so even an
        // immediate dismissal finishes the activity.
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog if it is still up keeps it from outliving the activity, for
        // example when the system destroys the activity first.
        if (null != this.dialog && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        Toast.makeText(SetupStep1Activity.this, toastMessage,
                Toast.LENGTH_LONG).show();
    }
}
