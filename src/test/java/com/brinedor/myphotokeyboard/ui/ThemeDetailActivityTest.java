/*
 * Tests ThemeDetailActivity's download button. The activity is started with a bundle under
 * "bundle_data_name" holding a preview image URL and a Play Store address. The click must start an
 * intent for com.android.vending carrying that address, whatever form the image name takes.
 */
package com.brinedor.myphotokeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.brinedor.wallpaperkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    /** Opens the details of the image, taps download and returns the activity it started. */
    private static Intent download(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("theme_big_image_url", imageUrl);
        bundle.putString("theme_download_url", "https://play.google.com/store/apps/details?id=com.brinedor.theme.neon");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class)
                .putExtra("bundle_data_name", bundle);
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.show_keyboard_theme_downloadview).performClick();
        // Reads the shadow's queue of started activities; it gives null if the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void downloadOpensTheStorePageOfThePackageNamedInTheAddress() {
        // The store address comes from theme_download_url unchanged, not from the image name
        // 300.png.
        Intent store = download("http://cdn.example/themes/previews/300.png");
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.brinedor.theme.neon", store.getDataString());
    }

    @Test
    public void downloadWorksForAnImageWhoseNameHasNoExtension() {
        // An image name with no extension, here "300", must not stop the store intent from being
        // built.
        assertEquals("com.android.vending", download("http://cdn.example/themes/previews/300").getPackage());
    }
}
