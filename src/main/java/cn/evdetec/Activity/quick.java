/*
 * Handles URL-scheme launches: when started with ACTION_VIEW, it stores the link's name query
 * parameter in static fields. It then brings Main to the front and finishes itself, leaving
 * pendingName and hasName for other code to read.
 */
package cn.evdetec.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class quick extends Activity {
    public static String pendingName = "";
    /**
     * Set to true only when a name parameter was present. It is never reset here, so a later
     * launch without a name leaves an earlier true in place.
     */
    public static Boolean hasName = false;

    private void openMain() {
        // 直接跳转主界面
        Intent mainIntent = new Intent(this, Main.class);
        // REORDER_TO_FRONT reuses an existing Main instance instead of stacking a new one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(mainIntent);
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取Intent信息
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            // 处理URL Scheme跳转
            Uri data = intent.getData();
            if (data != null) {
                pendingName = data.getQueryParameter("name");
                if (pendingName != null) {
                    hasName = true;
                }
            }
        }
        openMain();
    }

}
