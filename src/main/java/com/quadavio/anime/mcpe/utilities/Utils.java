/*
 * Two small Context helpers: a connectivity check, and a loading dialog built for the caller to
 * show.
 */
package com.quadavio.anime.mcpe.utilities;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;

import com.quadavio.anime.mcpe.R;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not yet
        // connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    // The dialog shown while an interstitial opens; the caller shows it and MyApplication dismisses it
    public static Dialog showDialog(Context context) {
        // Built but not shown; since it cannot be cancelled, neither back nor an outside touch
        // closes it, and only a dismiss call does.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        return dialog;
    }
}
