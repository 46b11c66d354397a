/*
 * A prompt screen that leads the user to turn this keyboard on, or closes when the content area is
 * tapped. The get-it-now button checks whether the input method is enabled and whether it is the
 * current one, then completeSetup picks the next step. When it is not enabled, the system input
 * method settings open; when it is enabled but not current, the input method picker shows. In both
 * cases the screen closes. When it is already enabled and current, nothing happens and the screen
 * stays open.
 */
package com.brinedor.myphotokeyboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.brinedor.myphotokeyboard.utils.PipHelper;
import com.brinedor.wallpaperkeyboard.R;

public class KeyboardPipInfoWindowActivity extends Activity implements View.OnClickListener {
    private static final String TAG = KeyboardPipInfoWindowActivity.class.getSimpleName();

    private SharedPreferences prefs;
    private InputMethodManager inputMethodManager;
    private Button getItNowButton;
    private RelativeLayout contentLayout;

    /**
     * They are only ever set to true, on a button press, and never cleared, so they keep that
     * value for the rest of this activity's life.
     */
    private boolean imeEnabled = false;
    private boolean imeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This preferences file is passed to PipHelper on both setup paths.
        prefs = getSharedPreferences("com.brinedor.fotoime.pref",Context.MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.foto_prompt_active_layout);

        getItNowButton = (Button) findViewById(R.id.foto_keyboard_pip_get_it_now);
        contentLayout = (RelativeLayout) findViewById(R.id.content);

        getItNowButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.foto_keyboard_pip_get_it_now:
                if (InputMethodUtils.isImeEnabled(this, inputMethodManager)){
                    imeEnabled = true;
                }
                if (InputMethodUtils.isImeSelected(this, inputMethodManager)){
                    imeSelected = true;
                }
                completeSetup();
                break;
            // Tapping the content area closes the prompt without starting any setup step.
            case R.id.content:
                finish();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void completeSetup(){

        if (imeEnabled){
            // Enabled and already current: nothing is opened and the activity does not finish.
            if (!imeSelected){
                PipHelper.showInputMethodPicker(this,prefs,inputMethodManager);
                finish();
            }
        }else{
            PipHelper.openInputMethodSettings(this, prefs);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
