/*
 * Opens a tool's plugin app. requestStoragePermission calls openPlugin once the storage permission
 * is granted. If the plugin's package is installed, openPlugin starts its activity with title and
 * sort extras; otherwise it calls downloadApk. downloadApk shows the shared loading dialog, copies
 * the URL's body to a file on a worker thread, then on the UI thread hides the dialog and either
 * hands the file to the installer or shows a failure message.
 */
package cn.evdetec.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a tool: each tool is a plugin app, started when installed and otherwise downloaded and
 * handed to the installer.
 */
public class PluginLoader {
    public static void requestStoragePermission(final Context context, final String cass, final String name, final String url, final String sort, final String title) {
        // The permission is requested first because the plugin may have to be downloaded into a
        // file.
        AppUtils.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", new AppUtils.DoneCallback() {
            @Override
            public void onGranted() {
                openPlugin(context, cass, name, url, sort, title);
            }
        });
    }

    /**
     * name is the plugin's package and cass its activity class.
     */
    static void openPlugin(Context context, String cass, String name, String url, String sort, String title) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which
            // routes to the download instead.
            context.getPackageManager().getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The APK is named after the package, so a later download of the same plugin
            // overwrites the earlier file.
            downloadApk(context, url, name + ".apk");
            return;
        }
        try {
            // An explicit package and class are set, so only that plugin's activity can receive
            // the intent.
            context.startActivity(new Intent().setClassName(name, cass).putExtra("title", title).putExtra("sort", sort));
        } catch (Exception e) {
            // Start failures, such as an unknown activity class, end in a toast of the exception's
            // message.
            AppUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * Downloads url into the app's external files folder on its own thread, then hands the file
     * to the installer; context must be an Activity.
     */
    public static void downloadApk(final Context context, final String url, final String fileName) {
        // The loading dialog is shown on the calling thread, before the worker starts.
        DialogUtil.showLoading(context, "下载中...");
        final File file = new File(context.getExternalFilesDir(null), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and each read time out after 10 seconds; a timeout throws and
                    // counts as a failed download.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Only a 200 reply is written to the file; any other status leaves done false
                    // and leads to the failure message.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                        done = true;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    done = false;
                }
                // done is copied to a final variable so that the UI-thread Runnable can read it.
                final boolean downloaded = done;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is hidden before installing or reporting, on both
                        // outcomes.
                        DialogUtil.hideLoading(context);
                        if (downloaded) {
                            AppUtils.installApk(context, file.getPath());
                        } else {
                            DialogUtil.showMessage(context, "下载失败，请检查网络后重试");
                        }
                    }
                });
            }
        }).start();
    }
}
