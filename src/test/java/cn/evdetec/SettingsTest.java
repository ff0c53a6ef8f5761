/*
 * Robolectric tests of the settings screen's rows: rows answered by the server, sharing, clearing
 * the cache and accepting the usage agreement. Before each test the screen is opened from Main's
 * button, and its controller is kept so a test can drive the screen's lifecycle.
 */
package cn.evdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import cn.evdetec.AK.R;
import cn.evdetec.Activity.Main;
import cn.evdetec.Activity.settings;
import cn.evdetec.common.AppUtils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
    private ActivityController<settings> controller;
    private settings screen;

    /**
     * Runs before each test, so every test starts from a freshly started Main and settings screen.
     */
    @Before
    public void openSettings() {
        click(startMain().get(), R.id.sy_wd);
        controller = Robolectric.buildActivity(settings.class, nextStartedActivity()).setup();
        screen = controller.get();
    }

    @Test
    public void serverRowsShowReplyOpenTutorialOrSayRequestFailed() {
        click(screen, R.id.wd_an_cjwt);
        AlertDialog faq = dialogSaying("常见问题");
        assertTrue(message(faq).startsWith("问：工具打不开怎么办？"));

        click(screen, R.id.wd_an_syjc);
        Intent[] started = new Intent[1];
        // The tutorial row opens a URL under the server's `files/` path. It comes after the server
        // replies, so it is polled for.
        waitFor("the tutorial link", () -> (started[0] = nextStartedActivity()) != null);
        assertEquals(Main.apiUrl + "files/tutorial.html", started[0].getDataString());

        // `Main.apiUrl` is static, so the real base is kept in order to restore it for the next
        // request.
        String base = Main.apiUrl;
        Main.apiUrl = base + "missing/"; // the server answers 404 there
        click(screen, R.id.wd_an_gywm);
        // On failure the dialog keeps the row's own title and shows the failure text as its
        // message.
        assertEquals("关于我们", String.valueOf(shadowOf(dialogSaying("网络原因获取失败")).getTitle()));

        // a reply that comes after the screen is closed is cached but shows no dialog
        Main.apiUrl = base;
        screen.findViewById(R.id.wd_an_gxrj).performClick();
        // The screen is destroyed before the reply can arrive.
        controller.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        // The reply is cached in the "data" preferences under the URL-encoded request URL. The
        // test waits until that entry is non-empty, then checks that no dialog was added.
        waitFor("the cached reply", () -> !screen.getSharedPreferences("data", 0).getString(AppUtils.urlEncode(base + "?my=gxrj"), "").isEmpty());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareOpensChooserWithLink() {
        click(screen, R.id.wd_an_fxyy);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Main.shareUrl, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearCacheShowsSizeThenEmptiesCache() throws Exception {
        // The file is put in a subfolder of the cache dir, so the size shown covers nested files:
        // 2048 bytes / 1024 gives "2.0KB".
        File cached = new File(screen.getCacheDir(), "icons/a.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        click(screen, R.id.wd_an_qlhc);
        AlertDialog dialog = dialogSaying("缓存大小:2.0KB");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingDisclaimerStoresIt() {
        // The stored agreement is cleared first, so the row has to show the agreement dialog
        // again.
        screen.getSharedPreferences("tyxy", 0).edit().clear().commit();
        click(screen, R.id.wd_an_mzsm);
        click(dialogSaying("用户使用协议"), AlertDialog.BUTTON_POSITIVE);
        // Accepting stores the value "x" under the key "x" in the "tyxy" preferences.
        assertEquals("x", screen.getSharedPreferences("tyxy", 0).getString("x", ""));
    }
}
