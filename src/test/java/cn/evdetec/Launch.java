package cn.evdetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.evdetec.AK.R;
import cn.evdetec.Activity.Main;
import cn.evdetec.common.Item;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host runs it: the stubs/ API server on its default port, then Main under
 * Robolectric; prints what the main screen shows. Not part of the test run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // Main.apiUrl is left at its default, so this server must listen where that default
        // points.
        HttpServer server = ApiServer.start(ApiServer.DEFAULT_PORT, Paths.get("stubs/server/data"));
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            long end = System.currentTimeMillis() + 10000;
            // Does not fail after ten seconds; it just prints what is on screen then.
            while (Main.items.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            StringBuilder screen = new StringBuilder("tabs:");
            LinearLayout tabs = main.findViewById(R.id.sy_tabs);
            for (int i = 0; i < tabs.getChildCount(); i++) screen.append(" ").append(((TextView) tabs.getChildAt(i)).getText());
            screen.append("\ntools:");
            for (Item item : Main.items) screen.append(" ").append(item.getTitle());
            // With no tools, the empty text is printed instead.
            if (Main.items.isEmpty()) screen.append(" ").append(((TextView) main.findViewById(R.id.sy_Text)).getText());
            System.out.println(screen);
        } finally {
            // Stopped even on failure, so the fixed port is freed.
            server.stop(0);
        }
    }
}
