/*
 * App widget provider with no overrides, so it keeps AppWidgetProvider's default behavior.
 */
package com.brinedor.myphotokeyboard.ui;

import android.appwidget.AppWidgetProvider;

public class AboutUsWidget extends AppWidgetProvider {

}
