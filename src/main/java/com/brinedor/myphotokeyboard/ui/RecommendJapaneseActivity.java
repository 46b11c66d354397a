/*
 * Hosts a custom-styled dialog promoting another keyboard app instead of drawing its own layout.
 * "Get it now" opens the store page for a fixed package and finishes; "not now" just finishes.
 * Because the dismiss listener calls finish, closing the dialog any other way, such as tapping
 * outside it, also ends the activity.
 */
package com.brinedor.myphotokeyboard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.wallpaperkeyboard.R;

public class RecommendJapaneseActivity extends Activity implements View.OnClickListener{

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.foto_recommand_japanese,null);
        view.findViewById(R.id.foto_recommand_get_it_now).setOnClickListener(this);
        view.findViewById(R.id.foto_recommand_not_now).setOnClickListener(this);
        dialog = new Dialog(this,R.style.customDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.foto_recommand_get_it_now:
                ThemeUtils.openPlayStoreDetails(this,"com.brinedor.japanese.keyboard");
                finish();
                break;
            case R.id.foto_recommand_not_now:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing when the activity is destroyed after a button tap;
        // dismissing it here avoids leaking its window, and any exception during teardown is
        // ignored.
        try {
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception e){

        }
    }
}
