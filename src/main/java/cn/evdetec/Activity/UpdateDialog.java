/*
 * Builds a two-button dialog from an update reply, with the edition in the title and msg as the
 * body. The positive button hands url to PluginLoader.downloadApk as update-<edition>.apk; the
 * negative button only closes the dialog.
 */
package cn.evdetec.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.evdetec.common.AppUtils;
import cn.evdetec.common.PluginLoader;

/**
 * Offers the new version of an update reply ("edition", "msg", "url"); 立即更新 downloads and
 * installs it.
 */
public class UpdateDialog extends AlertDialog {
    public UpdateDialog(final Context context, String reply) {
        super(context);
        final String edition = AppUtils.getJsonString(reply, "edition");
        final String url = AppUtils.getJsonString(reply, "url");
        setTitle("发现新版本 " + edition);
        setMessage(AppUtils.getJsonString(reply, "msg"));
        setButton(BUTTON_POSITIVE, "立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // downloadApk casts context to Activity, so this dialog must be built with one.
                PluginLoader.downloadApk(context, url, "update-" + edition + ".apk");
            }
        });
        setButton(BUTTON_NEGATIVE, "以后再说", (DialogInterface.OnClickListener) null);
    }
}
