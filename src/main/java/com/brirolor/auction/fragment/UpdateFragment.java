/*
 * Shows an update prompt as a dialog fragment built on the HockeyApp update fragment. newInstance
 * puts the update URL and the version info JSON into the argument bundle. onCreateDialog builds an
 * AlertDialog with two buttons: the positive one sends the user to this app's store listing, and
 * the negative one only closes the dialog.
 */
package com.brirolor.auction.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import org.json.JSONArray;

import timber.log.Timber;

public class UpdateFragment extends net.hockeyapp.android.UpdateFragment {

    /**
     * versionInfo must not be null, because its JSON text is stored through toString(). urlString
     * may be null, since a Bundle accepts null strings.
     */
    public static UpdateFragment newInstance(JSONArray versionInfo, String urlString){
        Timber.d("newInstance() called with: " + "versionInfo = [" + versionInfo + "], urlString = [" + urlString + "]");
        Bundle arguments = new Bundle();
        arguments.putString("url", urlString);
        arguments.putString("versionInfo", versionInfo.toString());

        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Timber.d("onCreateDialog: ");
        String versionString = getArguments().getString("Обновление");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(versionString);
        alertDialogBuilder.setMessage("Вышла новая версия приложения. Очень желательно обновиться");
        alertDialogBuilder.setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                // The store link is built from the running app's own package name, so it opens
                // this app's listing.
                final String appPackageName = getContext().getPackageName();
                try {
                    // Tries the market: scheme first. If no installed activity can handle that
                    // URI, the ActivityNotFoundException falls through to the same listing on the
                    // Play Store website.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }
}
