/*
 * Robolectric tests that start the Main activity against the local HTTP server in `server` and
 * follow it into the search, collect and quick screens. Each test acts through the views, then
 * reads the static lists `Main.items`, `search.items` or `collect.items`, which hold what the
 * current screen shows. Expected titles and counts come from the data folder the server answers
 * from. `tabTitles` and `selectTab` read and switch the row of category tabs.
 */
package cn.evdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.evdetec.AK.R;
import cn.evdetec.Activity.Main;
import cn.evdetec.Activity.UpdateDialog;
import cn.evdetec.Activity.collect;
import cn.evdetec.Activity.quick;
import cn.evdetec.Activity.search;
import cn.evdetec.common.AppUtils;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {
    /**
     * Returns the tab labels in view order. Each child of `sy_tabs` is cast to `TextView`, so any
     * other kind of child would throw.
     */
    private static List<String> tabTitles(Main main) {
        LinearLayout tabs = main.findViewById(R.id.sy_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return titles;
    }

    /**
     * Clicks the tab at `index`, then idles the main looper so the list it rebuilds is ready
     * before the caller asserts. An index past the last tab gives a null child.
     */
    private static void selectTab(Main main, int index) {
        ((LinearLayout) main.findViewById(R.id.sy_tabs)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTabsRecommendedToolsAndOffersUpdate() {
        Main main = startMain().get();
        // This order fixes the indexes used below: 0 is the recommended tab, 1 is all tools and 3
        // is the last category.
        assertEquals(Arrays.asList("推荐", "全部", "实用工具", "娱乐"), tabTitles(main));
        assertEquals(Arrays.asList("手电筒"), titles(Main.items));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sy_list).getVisibility());
        // The update dialog comes after the start, so it is polled for rather than checked at
        // once.
        waitFor("the update dialog", () -> latestDialog() instanceof UpdateDialog);
    }

    @Test
    public void startWithoutServerShowsFailureThenServesCachedList() throws Exception {
        // The port is kept so the server can be started again on the same address once the failure
        // has been seen.
        int port = server.getAddress().getPort();
        server.stop(0);
        Robolectric.buildActivity(Main.class).setup();
        dialogSaying("网络原因获取失败");
        assertTrue(Main.items.isEmpty());

        server = ApiServer.start(port, Paths.get("stubs/server/data"));
        // A start while the server is up fills the cache. The start after `stop` then shows that
        // the tabs can be built from that cache alone.
        startMain();
        server.stop(0);
        Main cached = startMain().get();
        assertEquals(Arrays.asList("推荐", "全部", "实用工具", "娱乐"), tabTitles(cached));
    }

    @Test
    public void tabsFilterByCategoryAndToolNeedingNewerAppShowsUpmsg() throws Exception {
        Main main = startMain().get();
        selectTab(main, 3);
        assertEquals(Arrays.asList("猜数字", "意见反馈"), titles(Main.items));
        // Row 0 of that category is the first of its two tools.
        tap(main, R.id.sy_list, 0);
        dialogSaying("该工具需要新版本");
        selectTab(main, 1);
        assertEquals(5, Main.items.size());

        // Two keys are removed from the second entry of the cached list's `msg` array. The entry
        // stays listed under all tools (still 5), and the recommended tab still holds only the one
        // tool.
        JSONObject list = new JSONObject(AppUtils.listData);
        list.getJSONArray("msg").getJSONObject(1).remove("recom");
        list.getJSONArray("msg").getJSONObject(1).remove("edition");
        AppUtils.listData = list.toString();
        selectTab(main, 0);
        assertEquals(Arrays.asList("手电筒"), titles(Main.items));
        selectTab(main, 1);
        assertEquals(5, Main.items.size());
    }

    @Test
    public void searchMatchesPinyinInitialsAndSubstrings() {
        Main main = startMain().get();
        click(main, R.id.sy_ss);
        search screen = Robolectric.buildActivity(search.class, nextStartedActivity()).setup().get();
        EditText input = screen.findViewById(R.id.ss_edit);
        // Initials of the tool's name match, as "sdt" for the flashlight entry. A plain substring
        // of the title matches as well.
        input.setText("sdt");
        assertEquals(Arrays.asList("手电筒"), titles(search.items));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ss_list).getVisibility());
        input.setText("计算");
        assertEquals(Arrays.asList("计算器"), titles(search.items));
        // With no match the list is empty, and the `ss_Text` view is shown in its place.
        input.setText("xyz");
        assertTrue(search.items.isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ss_Text).getVisibility());
    }

    @Test
    public void collectedToolShowsOnCollectScreenKeepsScreenOnAndIsRemoved() {
        Main main = startMain().get();
        longPress(main, R.id.sy_list, 0, 0);
        assertEquals("手电筒:收藏成功", ShadowToast.getTextOfLatestToast());
        // A second long press on the same row adds no duplicate and reports that the tool is
        // already collected.
        longPress(main, R.id.sy_list, 0, 0);
        assertEquals("手电筒:已在收藏中", ShadowToast.getTextOfLatestToast());

        click(main, R.id.sy_sc);
        ActivityController<collect> controller = Robolectric.buildActivity(collect.class, nextStartedActivity()).setup();
        assertEquals(Arrays.asList("手电筒"), titles(collect.items));
        // The collect screen holds a wake lock while it is resumed. The pause at the end of the
        // test must release it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        longPress(controller.get(), R.id.sc_list, 0, 0);
        assertTrue(collect.items.isEmpty());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.sc_Text).getVisibility());
        // Pausing and resuming reloads the list, and it stays empty, so the removal was stored and
        // not just dropped from the view.
        controller.pause().resume();
        assertTrue(collect.items.isEmpty());
        controller.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void desktopShortcutLinkOpensToolThroughQuick() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        selectTab(main, 1);
        longPress(main, R.id.sy_list, 2, 1);
        // The first long press asks for the shortcut permission, and the negative button opens
        // this app's details page in system settings.
        click(dialogSaying("桌面快捷方式权限"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity().getAction());
        longPress(main, R.id.sy_list, 2, 1);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // The repeated long press pins exactly one shortcut. Its link carries the tool through the
        // `name` query parameter.
        assertEquals(1, pinned.size());
        Intent link = pinned.get(0).getIntent();
        assertEquals(Uri.parse("evdetec://app.com?name=3"), link.getData());

        // Opening `quick` with that link starts Main instead of showing a screen of its own.
        Robolectric.buildActivity(quick.class, link).setup();
        assertEquals(Main.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Only after Main resumes is the linked tool handled; this tool gives the maintenance
        // dialog. `quick.hasName` is false afterwards.
        controller.pause().resume();
        dialogSaying("二维码生成正在维护");
        assertFalse(quick.hasName);
    }
}
