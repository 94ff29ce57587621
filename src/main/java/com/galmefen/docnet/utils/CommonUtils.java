/*
 * Wraps a Context for UI helpers: alerts and confirmations, returning to the login screen, logout,
 * connectivity and screen measures, plus static helpers for dp conversion and button image
 * changes. Several methods cast the context. doLogout needs an Activity, and popLoginScreen and
 * doLogout need the application to be DocNetApplication. Confirm builds its dialog without
 * checking, so it needs an Activity context, while ShowAlert falls back to a toast.
 */
package com.galmefen.docnet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.LoginActivity;
import com.galmefen.docnet.R;
import com.galmefen.docnet.services.UBLogoutRequestTask;

/**
 * Alerts, the return to the login screen, logout and screen measures.
 */
public class CommonUtils {
    /**
     * Held for the life of this helper, so an Activity passed in stays referenced as long as the
     * helper does.
     */
    private Context context;

    public CommonUtils(Context context) {
        this.context = context;
    }

    /**
     * An alert over an activity; without one the message is shown as a toast.
     */
    public void ShowAlert(String message) {
        // No title and nothing to run on close.
        ShowAlert(message, null, null);
    }

    /**
     * onClose runs once the alert is gone.
     */
    public void ShowAlert(String message, String title, final Runnable onClose) {
        // A finishing Activity cannot show a dialog, so that case falls through to the toast.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null);
            if (title != null) {
                builder.setTitle(title);
            }
            AlertDialog dialog = builder.create();
            if (onClose != null) {
                // onClose is tied to dismissal rather than to the button, so it runs however the
                // alert closes, including back or an outside tap.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        onClose.run();
                    }
                });
            }
            dialog.show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            // On the toast path onClose runs at once, not when the toast disappears.
            if (onClose != null) {
                onClose.run();
            }
        }
    }

    /**
     * Asks a yes/no question; either answer may have nothing to run.
     */
    public void Confirm(String title, String message, String yesText, String noText,
                        final Runnable onYes, final Runnable onNo) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either button dismisses the dialog; a null callback simply does nothing
                        // more.
                        if (onYes != null) onYes.run();
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onNo != null) onNo.run();
                    }
                })
                .show();
    }

    /**
     * Drops the session and shows the login screen as the only screen of the task.
     */
    public void popLoginScreen() {
        ((DocNetApplication) context.getApplicationContext()).clearLoginInfo();
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK, which only works together with NEW_TASK, removes every activity of the task,
        // so back cannot return to screens of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the server to end the session, then returns to the login screen.
     */
    public void doLogout() {
        DocNetApplication app = (DocNetApplication) context.getApplicationContext();
        // The login data and session key are read here, before popLoginScreen calls
        // clearLoginInfo; the request runs asynchronously while the login screen opens.
        new UBLogoutRequestTask((Activity) context).execute(app.getLoginData(), app.getSessionKey());
        popLoginScreen();
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline; connected only means a
        // link is up, not that the server answers.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public Point getScreenDimensions() {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Columns in x, rows in y.
     */
    public Point getFolderGridLayout() {
        // Fixed values from AppConstant, not measured from the screen.
        return new Point(AppConstant.NUM_OF_COLUMNS, AppConstant.NUM_OF_ROWS);
    }

    public static int toPixels(int dp, DisplayMetrics metrics) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, rounded
        // to 5.
        return Math.round(dp * metrics.density);
    }

    /**
     * Fades the button out, swaps its image and fades it in again.
     */
    public static void ImageButtonAnimatedChange(Activity activity, final ImageButton button, final Bitmap image) {
        // The image changes in the end action of the fade-out, so the swap happens while the
        // button is invisible; the whole change takes 150 + 150 = 300 ms.
        button.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.setImageBitmap(image);
                button.animate().alpha(1f).setDuration(150);
            }
        });
    }
}
