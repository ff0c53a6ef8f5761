/*
 * Builds the settings screen: it colors ten cards with rounded backgrounds, binds the tab buttons
 * to Main and collect, and wires each action button. Four buttons fetch from Main.apiUrl with a my
 * query value and a 3000 timeout argument. Each shows a loading dialog that both callbacks hide
 * before showing the msg text, opening it as a URL for the tutorial, or showing a failure message.
 * The cache button reports the combined size of the internal cache and, when storage is mounted,
 * the external cache, and deletes both trees on confirmation.
 */
package cn.evdetec.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import cn.evdetec.AK.R;
import cn.evdetec.common.AppUtils;
import cn.evdetec.common.DialogUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class settings extends Activity {
    /**
     * This screen, for the click handlers and the HTTP callbacks.
     */
    public Context context;

    /**
     * Deletes children before their parent, since File.delete refuses a non-empty directory. The
     * first failed child stops the walk and returns false, leaving the rest in place. A plain file
     * skips the loop and is deleted directly.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean success = deleteRecursive(new File(fileOrDirectory, child));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Deletes the internal cache directory itself along with its contents, and the external one
     * only when external storage is mounted. The delete results are not passed back to the caller.
     */
    public static void clearCache(Context context) {
        File cacheDir = context.getCacheDir();
        deleteRecursive(cacheDir);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = context.getExternalCacheDir();
            deleteRecursive(externalCacheDir);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = settings.this;
        AppUtils.setStatusBarColor(settings.this, Color.parseColor("#607D8B"));
        AppUtils.pushActivity(settings.this);
        // Every card gets radius 90 with fill and stroke in one color, so only the color differs
        // between cards.
        applyCardStyle(findViewById(R.id.wd_fxyy), "#F34135", 90);
        applyCardStyle(findViewById(R.id.wd_jcxb), "#2095F2", 90);
        applyCardStyle(findViewById(R.id.wd_cjwt), "#FE9600", 90);
        applyCardStyle(findViewById(R.id.wd_gxrj), "#4BAF4F", 90);
        applyCardStyle(findViewById(R.id.wd_qlhc), "#3F51B5", 90);
        applyCardStyle(findViewById(R.id.wd_syjc), "#02A8F4", 90);
        applyCardStyle(findViewById(R.id.wd_yifk), "#8AC149", 90);
        applyCardStyle(findViewById(R.id.wd_mzsm), "#FD5621", 90);
        applyCardStyle(findViewById(R.id.wd_gywm), "#019788", 90);
        applyCardStyle(findViewById(R.id.wd_gbyy), "#5D7D8A", 90);
        AppUtils.bindStartActivity(R.id.wd_sy, settings.this, Main.class);
        AppUtils.bindStartActivity(R.id.wd_fx, settings.this, collect.class);
        findViewById(R.id.wd_an_fxyy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.shareText(context, Main.shareUrl);
            }
        });
        findViewById(R.id.wd_an_jcxb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.checkUpdate(context, Main.apiUrl, Main.edition, true);
            }
        });
        findViewById(R.id.wd_an_cjwt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.showLoading(context, "加载中...");
                // Both callbacks call hideLoading first, so the spinner closes whichever way the
                // request ends; on success, the response's msg field becomes the dialog body.
                AppUtils.httpGet(context, Main.apiUrl + "?my=cjwt", 3000, new AppUtils.HttpCallback() {
                    @Override
                    public void onFailure() {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "常见问题", "网络原因获取失败", "知道了", null);
                    }

                    @Override
                    public void onResponse(String response, String url) {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "常见问题", AppUtils.getJsonString(response, "msg"), "知道了", null);
                    }
                });
            }
        });
        findViewById(R.id.wd_an_gxrj).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.showLoading(context, "加载中...");
                AppUtils.httpGet(context, Main.apiUrl + "?my=gxrj", 3000, new AppUtils.HttpCallback() {
                    @Override
                    public void onFailure() {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "更新日记", "网络原因获取失败", "知道了", null);
                    }

                    @Override
                    public void onResponse(String response, String url) {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "更新日记", AppUtils.getJsonString(response, "msg"), "知道了", null);
                    }
                });
            }
        });
        findViewById(R.id.wd_an_yjfk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Main.openMessage(context, AppUtils.listData, "22");
            }
        });
        findViewById(R.id.wd_an_mzsm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.showUserAgreement(context);
            }
        });
        findViewById(R.id.wd_an_qlhc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle("清理缓存");
                // The size is computed when the dialog opens, so it reflects the cache at that
                // moment; nothing is deleted unless the positive button is pressed.
                builder.setMessage("缓存大小:" + getCacheSize(context) + "\n你确定要清理本地缓存吗?");
                builder.setPositiveButton("清理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache(context);
                        AppUtils.showToast(context, "清理成功");
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
            }
        });
        findViewById(R.id.wd_an_gywm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.showLoading(context, "加载中...");
                AppUtils.httpGet(context, Main.apiUrl + "?my=gywm", 3000, new AppUtils.HttpCallback() {
                    @Override
                    public void onFailure() {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "关于我们", "网络原因获取失败", "知道了", null);
                    }

                    @Override
                    public void onResponse(String response, String url) {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "关于我们", AppUtils.getJsonString(response, "msg"), "知道了", null);
                    }
                });
            }
        });
        findViewById(R.id.wd_an_gbyy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.exitApp();
            }
        });
        findViewById(R.id.wd_an_syjc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.showLoading(context, "加载中...");
                AppUtils.httpGet(context, Main.apiUrl + "?my=syjc", 3000, new AppUtils.HttpCallback() {
                    @Override
                    public void onFailure() {
                        DialogUtil.hideLoading(context);
                        DialogUtil.showMessage(context, "使用教程", "网络原因获取失败", "知道了", null);
                    }

                    @Override
                    public void onResponse(String response, String url) {
                        DialogUtil.hideLoading(context);
                        // Unlike the other fetches, the msg field here is treated as a URL and
                        // opened rather than shown in a dialog.
                        AppUtils.openUrl(context, AppUtils.getJsonString(response, "msg"));
                    }
                });
            }
        });
    }

    // 获取目录大小
    public static long getFolderSize(File file) {
        // Sums file lengths recursively. If listFiles returns null, for example on a null or
        // unreadable directory, the resulting exception is caught and the size gathered so far is
        // returned, so a missing directory counts as 0.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // 获取缓存大小（内部缓存加外部缓存）
    public static String getCacheSize(Context context) {
        long fileSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileSize += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(fileSize);
    }

    public static String formatSize(long size) {
        // kiloBytes holds whole kilobytes from integer division, so anything under 1024 bytes
        // returns "0kB". Larger units are derived from this truncated value: 1,500 bytes becomes 1
        // KB and prints "1.0KB".
        long kiloBytes = size / 1024;
        double kiloByte = kiloBytes;
        if (kiloByte < 1) {
            return kiloBytes + "kB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Rounds half up; 1536 KB is below 1 MB, so e.g. 1,572,864 bytes
            // goes to the next branch as 1.5MB, while 2,048 bytes gives 2.0KB.
            return new BigDecimal(Double.toString(kiloByte)).setScale(1, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(1, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            // GB and TB keep two decimals while KB and MB keep one. For example, 1,610,612,736
            // bytes is 1,572,864 KB, then 1536 MB, then 1.5 GB, and prints "1.50GB".
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB";
    }
    /**
     * A fresh GradientDrawable is built for each view, so cards do not share one background
     * object. The 5-pixel stroke uses the fill color, so the border blends into the fill.
     */
    private void applyCardStyle(View cardView, String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor(color));
        drawable.setStroke(5, Color.parseColor(color));
        cardView.setBackground(drawable);
    }
}
