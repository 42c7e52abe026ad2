/*
 * Stand-in for the update-check library, which no registry serves: reads the version file through
 * the app's AndroidVersionHelper and offers the download when the server's version is newer.
 */
package com.loveplusplus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.teltero.mcshippingnews.model.AndroidVersion;
import com.teltero.mcshippingnews.modelhelper.AndroidVersionHelper;

public class UpdateChecker {

    public static void checkForDialog(final Context context) {
        new AsyncTask<Void, Void, AndroidVersion>() {
            @Override
            protected AndroidVersion doInBackground(Void... params) {
                try {
                    return AndroidVersionHelper.getModel();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final AndroidVersion version) {
                if (version == null || version.versionCode <= installedVersionCode(context)) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("发现新版本")
                        .setMessage(version.updateMessage)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .show();
            }
        }.execute();
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
