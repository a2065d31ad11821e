/*
 * All ToastHelper objects share one static Toast. Each makeText call replaces that Toast and
 * returns the single lazily created helper, whose setters and show act on the Toast made last. The
 * public constructor also replaces the shared Toast with a new empty one. Toasts made through
 * makeText are built from the application context.
 */
package com.priveria.shc.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastHelper {
    private static Toast toast;
    private static ToastHelper instance;

    private ToastHelper() {

    }

    public ToastHelper(Context context) {
        toast = new Toast(context);
    }

    private static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }

        return instance;
    }

    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context.getApplicationContext(), text, duration);

        return getInstance();
    }

    public static ToastHelper makeTextFromResource(Context context, int textResId, int duration) {
        toast = Toast.makeText(context.getApplicationContext(), textResId, duration);

        return getInstance();
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        // These null checks cover calls made before any Toast has been created.
        if(toast != null)
            toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setDuration(int duration) {
        if(toast != null)
            toast.setDuration(duration);
    }

    public void setView(View view) {
        if(toast != null)
            toast.setView(view);
    }

    public void show() {
        if(toast != null)
            toast.show();
    }
}
