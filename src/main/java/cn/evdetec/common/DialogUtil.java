/*
 * Shows message dialogs and at most one non-cancelable loading dialog at a time, held in a static
 * field. showLoading always closes any earlier loading dialog first, and hideLoading clears the
 * field, so calls may nest or repeat without leaving dialogs behind.
 */
package cn.evdetec.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs and the one loading dialog the screens share; call on the UI thread.
 */
public class DialogUtil {
    private static ProgressDialog loading;

    public static void showMessage(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, listener).show();
    }

    public static void showMessage(Context context, String message) {
        // The one-button form has no title, and its button only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("知道了", null).show();
    }

    public static void showLoading(Context context, String text) {
        // The previous loading dialog is closed first, so two screens never stack spinners.
        hideLoading(context);
        loading = new ProgressDialog(context);
        loading.setMessage(text);
        // Back cannot close it; only hideLoading does.
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading(Context context) {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
