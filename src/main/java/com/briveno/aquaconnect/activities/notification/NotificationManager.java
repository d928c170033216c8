/*
 * Keeps a rolling history of titled notification messages and shows it in a scrollable dialog.
 * Messages are appended to a list that is trimmed to the newest ten after each add, and the
 * display renders the list newest first as one text block. The public methods act on the manager
 * passed in rather than on this one, so one shared history can be kept while any instance supplies
 * the dialog's context.
 */
package com.briveno.aquaconnect.activities.notification;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.aquaconnect.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager {
    public static final int MAX_HISTORY_BUFFER_LENGTH = 10;
    private List<NotificationMessage> messageList = new ArrayList<NotificationMessage>();
    private Context context;

    public NotificationManager(Context context) {
        this.context = context;
    }

    private List<NotificationMessage> getMessageList() {
        return messageList;
    }

    /**
     * Drops the oldest entries from the front: with 12 messages, range is 2 and indices 0 and 1
     * are removed, leaving the newest ten.
     */
    private void cleanup() {
        if (messageList.size() > MAX_HISTORY_BUFFER_LENGTH) {
            int range = messageList.size() - MAX_HISTORY_BUFFER_LENGTH;
            messageList.subList(0, range).clear();
        }
    }

    /**
     * Prepending each entry while iterating oldest to newest yields newest-first text; an empty
     * list gives a fixed placeholder instead of an empty string.
     */
    private String loadMessages() {
        List<NotificationMessage> list = getMessageList();
        String stringMsg = null;

        if (list != null && list.size() != 0) {
            stringMsg = "";

            for (NotificationMessage message : list) {
                String temp = "Date:" + message.getTimestamp() + "\nTitle:"
                        + message.getTitle() + "\nMessage:"
                        + message.getMessage()
                        + "\n---------------------------------\n";
                stringMsg = temp + stringMsg; // Reminder- String1 + String2 !=
                                              // String2 + String1
            }
        } else {
            stringMsg = "There are no status messages.";
        }

        return stringMsg;
    }

    /**
     * Each add is followed by cleanup, so the list holds no more than MAX_HISTORY_BUFFER_LENGTH
     * entries once this returns.
     */
    private void addNotificationWithTitle(String title, String message) {
        NotificationMessage nm = new NotificationMessage();
        nm.setTitle(title);
        nm.setMessage(message);
        messageList.add(nm);
        cleanup();
    }

    public void addNotificationWithTitle(String title, String message,
            NotificationManager globalNotificationManager) {
        globalNotificationManager.addNotificationWithTitle(title, message);
    }

    private void clearAll() {
        messageList.clear();
    }

    public void clearAll(NotificationManager globalNotificationManager) {
        globalNotificationManager.clearAll();
    }

    public void displayNotification(
            final NotificationManager globalNotificationManager) {
        // The dialog uses this instance's context, while its messages come from the manager passed
        // in.
        final Dialog dialog = new Dialog(context);

        dialog.setTitle("Notification");
        dialog.setContentView(R.layout.activity_notification);

        final TextView notificationMessage = (TextView) dialog
                .findViewById(R.id.textNotificationMsg);
        notificationMessage.setText(globalNotificationManager.loadMessages());
        notificationMessage.setMovementMethod(new ScrollingMovementMethod());

        Button buttonClear = (Button) dialog.findViewById(R.id.btnClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing and then reloading makes the view show the placeholder text at once.
                globalNotificationManager.clearAll();
                notificationMessage.setText(globalNotificationManager
                        .loadMessages());
            }
        });

        Button buttonClose = (Button) dialog.findViewById(R.id.btnClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
