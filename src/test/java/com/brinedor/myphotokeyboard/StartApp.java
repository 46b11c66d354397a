/*
 * Runs the app under Robolectric with native graphics and saves images of what it draws. The
 * activity comes from the package's launch intent and the input method from the services answering
 * the android.view.InputMethod action. Each is loaded by name through load, so a class that can't
 * be found is reported and skipped. The input method then goes through the start calls Android
 * makes before showing a keyboard, and save renders each view to a PNG.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The README's start command: opens the app as Android does, in Robolectric. It starts the
 * launcher activity that the manifest names and the input method service that it declares, saves
 * a PNG of each under target/ and prints what opened, or which class it could not load.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager supplies the launcher activity that the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String activityName = launch.getComponent().getClassName();
        Class<?> activityClass = load(activityName);
        if (activityClass != null) {
            // setup takes the activity through create, start and resume with the launch intent, so
            // its window is drawn as on launch.
            Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class), launch).setup().get();
            save(activity.getWindow().getDecorView(), "start-activity.png");
            System.out.println("START opened " + activityName + " -> target/start-activity.png");
        }

        Intent ime = new Intent("android.view.InputMethod").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(ime, 0);
        // Uses the first declared service; with none, it falls back to LatinIME's class name.
        String imeName = services.isEmpty() ? "com.android.inputmethod.latin.LatinIME" : services.get(0).serviceInfo.name;
        Class<?> imeClass = load(imeName);
        if (imeClass != null) {
            InputMethodService service = Robolectric.buildService(imeClass.asSubclass(InputMethodService.class)).create().get();
            EditText editor = new EditText(context);
            EditorInfo info = new EditorInfo();
            // doStartInput isn't public on InputMethodService, so reflection reaches it to give
            // the service an input connection and editor info as Android would.
            Method start = InputMethodService.class.getDeclaredMethod("doStartInput",
                    android.view.inputmethod.InputConnection.class, EditorInfo.class, boolean.class);
            start.setAccessible(true);
            // onCreateInputConnection fills info from the EditText, and false marks a first start
            // rather than a restart.
            start.invoke(service, editor.onCreateInputConnection(info), info, false);
            View input = service.onCreateInputView();
            service.setInputView(input);
            service.onStartInputView(info, false);
            // The width is fixed at 1080 pixels and the height left unspecified so the keyboard
            // picks its own; the view is then laid out at its measured size.
            input.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
            save(input, "start-keyboard.png");
            System.out.println("START opened " + imeName + " input view -> target/start-keyboard.png");
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Returning null makes start skip that part and go on with the rest.
            System.out.println("START could not load " + name);
            return null;
        }
    }

    private static void save(View view, String name) throws Exception {
        // Math.max keeps both sizes at least 1, because createBitmap throws on a zero width or
        // height, which a view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Written under target/ in the working directory, which must already exist since
        // FileOutputStream doesn't create directories; the try block closes the stream even if
        // compress fails.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("user.dir"), "target/" + name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
