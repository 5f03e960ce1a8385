/*
 * Checks connectivity and shows a notice when there is none.
 */
package com.syridor.scephoto.MyCreationImage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.syridor.scephoto.R;

/** Network checks for the screens that show online content. */
public class AppClass {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A network that exists but is not
        // connected also counts as offline.
        return info != null && info.isConnected();
    }

    public static void showSnackbarforinternet(View view) {
        // The view only anchors the snackbar; the message comes from the no_internet string.
        Snackbar.make(view, R.string.no_internet, Snackbar.LENGTH_LONG).show();
    }
}
