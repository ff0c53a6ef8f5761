/*
 * Builds the start screen: onCreate opens the database, wires the grid and the three header
 * buttons, then fetches the tool list from apiUrl with "?my=list". A successful reply is stored in
 * AppUtils.listData, turned into tabs by showTabs (which selects the first one), and then
 * openPending opens any tool a shortcut asked for. onResume runs openPending again once a list has
 * arrived. Taps go through openItem, which either asks for storage and opens the plugin or shows
 * the tool's message. Long presses offer adding to the collect_ss table or a desktop shortcut.
 */
package cn.evdetec.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdetec.AK.R;
import cn.evdetec.common.AppUtils;
import cn.evdetec.common.DialogUtil;
import cn.evdetec.common.Item;
import cn.evdetec.common.ItemAdapter;
import cn.evdetec.common.PluginLoader;
import cn.evdetec.sql.listsql;
import cn.evdetec.sql.mysql;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen: the tabs of the server's categories over a grid of tools. The list reply is kept
 * in AppUtils.listData, where the other screens read it.
 */
public class Main extends Activity {
    public static GridView gridView;
    /**
     * onCreate replaces this list and hands the new one to the adapter, which keeps that
     * reference; rows appear only if later code adds to this same list rather than assigning a new
     * one.
     */
    public static ArrayList<Item> items = new ArrayList<>();
    public static BaseAdapter adapter;
    /** The app's version name, read from the manifest when Main starts. */
    public static String edition = "";
    /** The API server; may be set before Main starts, which leaves it as it is. */
    public static String apiUrl = "http://localhost:8866/";
    public static String shareUrl = "http://localhost:8866/files/AK.apk";
    Context context;
    LinearLayout tabs;

    @SuppressLint("WrongConstant")
    public void showList() {
        // sy_Text and sy_list are toggled as a pair, so exactly one of the empty text and the grid
        // is visible.
        findViewById(R.id.sy_Text).setVisibility(View.GONE);
        findViewById(R.id.sy_list).setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void showEmptyText() {
        findViewById(R.id.sy_Text).setVisibility(View.VISIBLE);
        findViewById(R.id.sy_list).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = Main.this;
        // The stack is initialised before Main pushes itself onto it.
        AppUtils.initActivityStack();
        AppUtils.pushActivity(Main.this);
        AppUtils.setStatusBarColor(Main.this, Color.parseColor("#607D8B"));
        // mysql needs openDatabase before any query, so this must precede the first addCollect.
        mysql.openDatabase(context);
        try {
            // The version name is passed to checkUpdate below; if the package lookup fails, an
            // empty string is passed instead.
            edition = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            edition = "";
        }
        AppUtils.bindStartActivity(R.id.sy_sc, Main.this, collect.class);
        AppUtils.bindStartActivity(R.id.sy_wd, Main.this, settings.class);
        AppUtils.bindStartActivity(R.id.sy_ss, Main.this, search.class);
        tabs = findViewById(R.id.sy_tabs);
        gridView = findViewById(R.id.sy_list);
        items = new ArrayList<>();
        adapter = new ItemAdapter<Item>(items, R.layout.list) {
            @Override
            public void bindItem(ListHolder holder, Item item) {
                holder.setImage(R.id.lb_icon, item.getIcon());
                // Titles are rendered as HTML, so markup in a title shows formatted rather than as
                // text.
                holder.setText(R.id.lb_text, Html.fromHtml(item.getTitle()));
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // pos indexes items directly, because the adapter's count and rows come from this
                // same list.
                openItem(context, items.get(pos));
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                final String title = items.get(pos).getTitle();
                final String itemId = items.get(pos).getId();
                // Menu choice 0 adds the tool to the collection, 1 pins a launcher shortcut for
                // its id, and 2 only closes the menu.
                new AlertDialog.Builder(context).setTitle(title).setItems(new String[]{"添加收藏", "桌面快捷方式", "取消操作"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            if (addCollect(itemId)) {
                                AppUtils.showToast(context, title + ":收藏成功");
                            } else {
                                AppUtils.showToast(context, title + ":已在收藏中");
                            }
                        } else if (i == 1) {
                            AppUtils.createDesktopShortcut(context, title, itemId);
                        } else if (i == 2) {
                            dialogInterface.dismiss();
                        }
                    }
                }).show();
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });
        // The empty text stays up until a reply selects a tab that yields items; on failure it is
        // shown again.
        showEmptyText();
        AppUtils.checkUpdate(context, apiUrl, edition, false);
        AppUtils.httpGet(context, apiUrl + "?my=list", 5000, new AppUtils.HttpCallback() {
            @Override
            public void onFailure() {
                DialogUtil.showMessage(context, "网络原因获取失败");
                showEmptyText();
            }

            @Override
            public void onResponse(String response, String url) {
                // This is stored before showTabs because selectTab and openMessage read
                // AppUtils.listData, not the response argument.
                AppUtils.listData = response;
                showTabs(response);
                openPending();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a list, openMessage would find nothing, yet openPending would still clear the
        // pending flag; the guard keeps the request until the list has loaded.
        if (!AppUtils.listData.equals("")) openPending();
    }

    /**
     * Opens the tool of a shortcut link that quick handed on, once.
     */
    void openPending() {
        if (quick.hasName) {
            // The flag is cleared before opening, so a later onResume cannot open the same tool a
            // second time.
            quick.hasName = false;
            openMessage(context, AppUtils.listData, quick.pendingName);
        }
    }

    /**
     * One tab for each entry of the reply's "sort" array; the first is shown.
     */
    void showTabs(String data) {
        // ids and titles are read as separate lists and paired by position; tab i opens
        // ids.get(i).
        final List<String> ids = AppUtils.getJsonList(data, "sort", "id");
        List<String> titles = AppUtils.getJsonList(data, "sort", "title");
        // Old tabs are removed so that a second reply replaces the row instead of extending it.
        tabs.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(40, 0, 40, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectTab(index, ids.get(index));
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // With no "sort" entries no tab is selected, and whatever the grid showed before stays.
        if (ids.size() > 0) {
            selectTab(0, ids.get(0));
        }
    }

    void selectTab(int index, String id) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // The selected tab gets the dark fill and white text, and every other tab gets the
            // light fill and dark text.
            tab.setBackgroundColor(Color.parseColor(i == index ? "#607D8B" : "#CFD8DC"));
            tab.setTextColor(Color.parseColor(i == index ? "#FFFFFF" : "#212121"));
        }
        // The grid is emptied before loadMessages; afterwards the list is shown only if items is
        // non-empty.
        items.clear();
        AppUtils.loadMessages(AppUtils.listData, id);
        if (items.size() == 0) {
            showEmptyText();
        } else {
            showList();
        }
    }

    /**
     * Adds the tool's id to the collection; false when it is there already.
     */
    public boolean addCollect(String name) {
        // CREATE TABLE IF NOT EXISTS makes repeat calls change nothing, so the table is created on
        // the first use.
        mysql.createTable("collect_ss", "name", "search");
        Cursor c = mysql.query("collect_ss", new listsql("name", name));
        // The cursor is closed before the insert, and a row already present ends the method with
        // false.
        boolean collected = c.getCount() > 0;
        c.close();
        if (collected) return false;
        List<listsql> row = new ArrayList<>();
        row.add(new listsql("name", name));
        row.add(new listsql("search", "collect"));
        // Also false when the insert itself reports failure (-1).
        return mysql.insert("collect_ss", row);
    }

    /**
     * Only push "1" opens the plugin; any other value shows the tool's message.
     */
    static void openItem(Context context, Item item) {
        // Only the exact string "1" opens the plugin; "0", "" or any other value shows the tool's
        // msg in a dialog.
        if (item.getPush().equals("1")) {
            PluginLoader.requestStoragePermission(context, item.getCass(), item.getName(), item.getUrl(), item.getSort(), item.getTitle());
        } else {
            DialogUtil.showMessage(context, "[" + item.getTitle() + "]无法使用", item.getMsg(), "知道了", null);
        }
    }

    /**
     * Opens the tool with that id from a list reply as a tap would; an id not in the list opens
     * nothing.
     */
    public static void openMessage(Context context, String data, String id) {
        try {
            // A reply without a "msg" array throws JSONException and is handled by the catch
            // below, so nothing opens.
            JSONArray list = new JSONObject(data).getJSONArray("msg");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (o.getString("id").equals(id)) {
                    // When compareVersion returns 1 for the tool's edition, push is forced to "0"
                    // and msg to the reply's "upmsg". openItem then shows that update message
                    // instead of opening the tool.
                    boolean newer = AppUtils.compareVersion(o.getString("edition")) == 1;
                    openItem(context, new Item(o.getString("id"), o.getString("title"), o.getString("icon"), o.getString("time"), o.getString("cass"), o.getString("url"), o.getString("name"), o.getString("sort"),
                            newer ? "0" : o.getString("push"), newer ? AppUtils.getJsonString(data, "upmsg") : o.getString("msg")));
                    // Only the first entry with a matching id is opened.
                    return;
                }
            }
        } catch (JSONException e) {
            // no list yet: nothing to open
        }
    }
}
