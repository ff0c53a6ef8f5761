package cn.evdetec.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar on API 19-20, which have no setStatusBarColor: the bar is made
 * translucent and a view of its height is laid over it, while the content stays below it.
 */
public class StatusBarTint {
    private final View tintView;

    public StatusBarTint(Activity activity) {
        Window window = activity.getWindow();
        // Translucent status lets the window draw under the bar, where the tint view sits.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 if the system dimension is missing; the tint then has no height.
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        tintView = new View(activity);
        ((ViewGroup) window.getDecorView()).addView(tintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Padding the content root keeps it below the bar. This must run after setContentView, or
        // there is no child and the content slides under the tint.
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }
}
