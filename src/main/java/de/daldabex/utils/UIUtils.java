package de.daldabex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import de.daldabex.R;

/**
 * Dialog and mail helpers shared by the screens. At most one progress dialog is open at a time.
 */
public class UIUtils {

    private static ProgressDialog sProgressDialog;

    /**
     * Closes a progress dialog that is still open before showing the new one.
     */
    public static void showProgressDialog(Context context, String title, String message) {
        dismissProgressDialog();
        sProgressDialog = ProgressDialog.show(context, title, message, true);
    }

    public static void showPleaseWaitDialog(Context context) {
        showProgressDialog(context, context.getString(R.string.please_wait), "");
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }

    /**
     * An alert whose second button writes a mail to the support address.
     */
    public static void showAlertDialogWithMailSupport(final Context context, final String title, final String message) {
        new AlertDialog.Builder(context, R.style.Theme_Spot_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.contact_support, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMail(context, title, message);
                    }
                })
                .show();
    }

    public static void showDialogWithOkButton(Context context, String title, String message) {
        showDialogWithOkButton(context, title, message, null);
    }

    public static void showDialogWithOkButton(Context context, String title, String message,
                                              DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context, R.style.Theme_Spot_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /**
     * Opens the mail app with a new mail to the support address.
     */
    public static void sendMail(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
