/*
 * Serves as the base class for the app's Robolectric tests. Before each test it starts the stub
 * API server on a free port, points Main.apiUrl at it, and resets the statics that carry over
 * between tests. The helpers drive the UI the way a user would (tap, long press, button and view
 * clicks) and then run the main looper. waitFor lets replies from background threads be posted and
 * processed before a test goes on.
 */
package cn.evdetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import apiserver.ApiServer;
import cn.evdetec.Activity.Main;
import cn.evdetec.Activity.quick;
import cn.evdetec.common.AppUtils;
import cn.evdetec.common.Item;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app under Robolectric against the stubs/ API server on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so runs do not clash with each other.
        server = ApiServer.start(0, Paths.get("stubs/server/data"));
        // This is set before any activity starts, because Main reads apiUrl in onCreate.
        Main.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Main.onResume and openPending read these statics, so values left by an earlier test
        // would alter this one.
        AppUtils.listData = "";
        quick.hasName = false;
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots in a static map, which would keep an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the user agreement was accepted earlier; the test of it clears this
        app.getSharedPreferences("tyxy", 0).edit().putString("x", "x").commit();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    protected ActivityController<Main> startMain() {
        // setup() takes Main through create, start and resume, which starts the list request.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // The list is loaded once Main.items holds at least one tool.
        waitFor("the tool list", () -> Main.items.size() > 0);
        return main;
    }

    /** Runs the main looper until the condition holds; background replies post to it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gives up after 10 seconds and fails the test with the name of what it was
        // waiting for.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything background threads have posted, such as HTTP callbacks and
            // image updates.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The short sleep gives background threads time to finish before the looper is
                // polled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The showing dialog whose title or message holds the text, once there is one. */
    protected static AlertDialog dialogSaying(String text) {
        // A one-element array lets the lambda hand the found dialog back out.
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The title and message are joined, so the text may appear in either one.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && (shadowOf((AlertDialog) dialog).getTitle() + message((AlertDialog) dialog)).contains(text)) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Long-presses a grid row and picks an entry of the menu that opens. */
    protected static void longPress(android.app.Activity activity, int grid, int position, int choice) {
        GridView view = activity.findViewById(grid);
        // The long-click listener is called directly with a null view, and the position doubles as
        // the id, as in ItemAdapter.
        view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
        // choice is the menu index; in Main, 0 collects, 1 makes a shortcut and 2 cancels.
        shadowOf(latestDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> titles(List<Item> items) {
        List<String> titles = new ArrayList<>();
        for (Item item : items) titles.add(item.getTitle());
        return titles;
    }

    protected static void tap(android.app.Activity activity, int grid, int position) {
        GridView view = activity.findViewById(grid);
        // performItemClick calls the grid's item click listener, as a user's tap would.
        view.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStartedActivity() {
        // Each call returns the next intent recorded by the shadow application and consumes it.
        return shadowOf(app).getNextStartedActivity();
    }

}
