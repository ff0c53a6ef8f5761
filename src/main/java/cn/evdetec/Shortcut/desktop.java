/*
 * Holds two static helpers. getPinyinInitials maps each Chinese character to the first letter of
 * its first pinyin reading. createShortCut pins a launcher icon that opens a link, with separate
 * paths for API 26+ and older systems.
 */
package cn.evdetec.Shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import cn.evdetec.AK.R;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Launcher shortcuts and the pinyin initials that search matches on.
 */
public class desktop {
    /**
     * The first letter of each Chinese character's pinyin; other characters stay as they are.
     */
    public static String getPinyinInitials(String text) {
        StringBuilder initials = new StringBuilder();
        for (char c : text.toCharArray()) {
            // pinyin4j returns null for characters that are not Chinese, which sends them to the
            // else branch unchanged.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                // Only the first reading of a character with several readings is used; for example
                // "微信" gives "wx", and "QQ空间" gives "QQkj".
                initials.append(pinyin[0].charAt(0));
            } else {
                initials.append(c);
            }
        }
        return initials.toString();
    }

    /**
     * Pins a launcher shortcut that opens the link with VIEW.
     */
    public static void createShortCut(Context context, String title, String link) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // From API 26 the shortcut goes through ShortcutManager; older launchers get the
        // INSTALL_SHORTCUT broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // If the launcher cannot pin shortcuts, nothing happens and nothing is reported.
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                // The link doubles as the shortcut's id.
                ShortcutInfo info = new ShortcutInfo.Builder(context, link)
                        .setShortLabel(title)
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_launcher))
                        .setIntent(open)
                        .build();
                manager.requestPinShortcut(info, null);
            }
        } else {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
            // The "duplicate" extra set to false asks the launcher not to add a second copy of an
            // existing shortcut.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }
}
