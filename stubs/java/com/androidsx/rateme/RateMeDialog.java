// Stand-in for the rate-me library: a dialog offering to rate the app in the store, or later.
package com.androidsx.rateme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class RateMeDialog extends DialogFragment {

    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_APP_NAME = "app_name";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String packageName = getArguments().getString(KEY_PACKAGE_NAME);
        String appName = getArguments().getString(KEY_APP_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }

    public static class Builder {

        private final String mPackageName;
        private final String mAppName;

        public Builder(String packageName, String appName) {
            mPackageName = packageName;
            mAppName = appName;
        }

        public RateMeDialog build() {
            Bundle args = new Bundle();
            args.putString(KEY_PACKAGE_NAME, mPackageName);
            args.putString(KEY_APP_NAME, mAppName);
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
