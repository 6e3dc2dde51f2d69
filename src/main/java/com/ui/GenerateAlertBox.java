/*
 * Keeps the alert's texts, cancelability and listener in fields, so they can be set before a
 * dialog exists. Each showAlertBox call builds a fresh AlertDialog from them, and setters called
 * while one is shown also update it in place. After show(), attachClick replaces each button's
 * click handler, so a click no longer dismisses the dialog on its own. closeAlertBox drops the
 * dialog, and in-place updates stop after that.
 */
package com.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * A simple alert with a title, a message and up to two buttons. Button ids given to the listener:
 * 1 = positive, 0 = negative. Without a listener a button click closes the alert; with a listener
 * the listener decides (it calls closeAlertBox() when the alert should go away).
 */
public class GenerateAlertBox {

    public interface HandleAlertBtnClick {
        void handleBtnClick(int btn_id);
    }

    private final Context context;
    private AlertDialog alertDialog;
    private HandleAlertBtnClick listener;

    private String title = "";
    private String message = "";
    private String positiveBtn = "";
    private String negativeBtn = "";
    /**
     * Covers both the back key and touches outside the alert.
     */
    private boolean cancelable = true;

    public GenerateAlertBox(Context context) {
        this.context = context;
    }

    public void setContentMessage(String title, String message) {
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        if (alertDialog != null) {
            // An empty title is set as null, so the shown alert drops its title area instead of
            // keeping an empty one.
            alertDialog.setTitle(this.title.isEmpty() ? null : this.title);
            alertDialog.setMessage(this.message);
        }
    }

    public void setPositiveBtn(String text) {
        this.positiveBtn = text == null ? "" : text;
        updateButton(AlertDialog.BUTTON_POSITIVE, this.positiveBtn);
    }

    public void setNegativeBtn(String text) {
        this.negativeBtn = text == null ? "" : text;
        updateButton(AlertDialog.BUTTON_NEGATIVE, this.negativeBtn);
    }

    public void resetButtons() {
        this.positiveBtn = "";
        // Only clears the stored texts for the next showAlertBox; the buttons of an alert already
        // shown stay as they are.
        this.negativeBtn = "";
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
            alertDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void setBtnClickListener(HandleAlertBtnClick listener) {
        this.listener = listener;
    }

    public void showAlertBox() {
        // Any earlier alert from this instance is dismissed first, so at most one is open.
        closeAlertBox();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The click handlers are replaced after show(), so these only create the buttons.
        if (!positiveBtn.isEmpty()) {
            builder.setPositiveButton(positiveBtn, (DialogInterface.OnClickListener) null);
        }
        if (!negativeBtn.isEmpty()) {
            builder.setNegativeButton(negativeBtn, (DialogInterface.OnClickListener) null);
        }
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.show();
        // Must come after show(), because the dialog creates its buttons only when it is shown.
        attachClick(AlertDialog.BUTTON_POSITIVE, 1);
        attachClick(AlertDialog.BUTTON_NEGATIVE, 0);
    }

    public void closeAlertBox() {
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception ignored) {
                // the window may already be gone with its activity
            }
            alertDialog = null;
        }
    }

    private void attachClick(int which, int btnId) {
        // Nothing is attached if getButton returns null.
        Button button = alertDialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            // The listener field is read at click time, so setBtnClickListener takes effect even
            // after the alert is shown.
            if (listener != null) {
                listener.handleBtnClick(btnId);
            } else {
                closeAlertBox();
            }
        });
    }

    private void updateButton(int which, String text) {
        if (alertDialog == null) {
            return;
        }
        Button button = alertDialog.getButton(which);
        if (button != null) {
            button.setText(text);
            // An empty text hides the button instead of showing a blank one.
            button.setVisibility(text.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }
}
