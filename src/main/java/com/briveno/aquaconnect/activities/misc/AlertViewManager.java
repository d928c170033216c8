/*
 * Shows an alert dialog with a title, a message and an OK button, with at most one such dialog
 * from this class on screen. The static entry point lazily creates one shared instance under a
 * class lock and passes it the text. The instance dismisses the dialog it showed last, builds a
 * new one from the most recently passed context, and centres the text after showing it.
 */
package com.briveno.aquaconnect.activities.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.briveno.aquaconnect.R;

public class AlertViewManager {

    private static AlertViewManager sharedInstance = null;
    private static Context context;
    private AlertDialog lastAlertDialog;

    public static void displayAlertViewWithTitle(
            Context context,
            String title,
            String message) {

        // Stored statically so the shared instance builds each dialog with the context from the
        // latest call.
        AlertViewManager.context = context;

        synchronized (AlertViewManager.class) {
            if (sharedInstance == null) {
                sharedInstance = new AlertViewManager();
            }
            sharedInstance.displayAlertView(title, message);
        }
    }

    private void displayAlertView(
            String title,
            String message) {

        if (lastAlertDialog != null) {
            lastAlertDialog.dismiss();
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(R.string.ok, null);
        lastAlertDialog = alertBuilder.create();

        lastAlertDialog.show();

        // Looked up only after show(), since the dialog's views exist once it has been shown.
        TextView messageView = (TextView)lastAlertDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);

        // The title view is found by its framework identifier name and may not exist, hence the
        // null check.
        TextView titleText = (TextView)lastAlertDialog.findViewById(context.getResources()
                .getIdentifier("alertTitle", "id", "android"));
        if (titleText != null) {
            titleText.setGravity(Gravity.CENTER);
        }
    }
}
