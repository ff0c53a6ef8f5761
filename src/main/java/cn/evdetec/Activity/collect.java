/*
 * Shows the user's saved entries in a grid. On each resume it reads the ids stored in the
 * collect_ss table, matches them against the entry list held in AppUtils.listData, and rebuilds
 * the shared items list that the adapter renders. A tap opens an entry through PluginLoader when
 * its push flag is "1" and otherwise shows the entry's message. A long press offers removal from
 * the table, a desktop shortcut, or cancel. A full wake lock is taken in onCreate, released in
 * onPause and taken again in onResume, so the screen stays on only while this screen is in front.
 */
package cn.evdetec.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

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

public class collect extends Activity {
    public static GridView gridView;
    /**
     * Backing list of the adapter, static and shared. It is rebuilt in onResume and shrunk by the
     * long-press removal, and each change is followed by notifyDataSetChanged so the grid matches
     * it.
     */
    public static ArrayList<Item> items;
    public static BaseAdapter adapter;
    Context context;
    /**
     * Static, so each acquireWakeLock call replaces the reference held here; onPause and onResume
     * act on whichever lock was made last.
     */
    static PowerManager.WakeLock wakeLock;

    /**
     * Creates a new full wake lock on each call and acquires it at once with no timeout. If the
     * power service is unavailable, the field keeps its previous value, which may be null, and the
     * null checks in onPause and onResume then skip it.
     */
    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    public static void acquireWakeLock(Activity activity) {
        // 获取电源管理系统服务
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            // FULL_WAKE_LOCK: 保持屏幕常亮
            wakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK,
                    "WakeLock"
            );

            if (wakeLock != null) {
                // 不计数：onCreate与onResume各获取一次，onPause释放一次即可真正释放
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    /**
     * Shows the empty hint and hides the grid; showList does the reverse, and each refresh picks
     * one by whether items is empty.
     */
    @SuppressLint("WrongConstant")
    public void showEmptyText() {
        findViewById(R.id.sc_Text).setVisibility(View.VISIBLE);
        findViewById(R.id.sc_list).setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        context = collect.this;
        AppUtils.setStatusBarColor(collect.this, Color.parseColor("#607D8B"));
        AppUtils.pushActivity(collect.this);
        // 绑定点击事件
        AppUtils.bindStartActivity(R.id.sc_sy, collect.this, Main.class);
        AppUtils.bindStartActivity(R.id.sc_wd, collect.this, settings.class);
        acquireWakeLock(collect.this);
        findViewById(R.id.sc_image2).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            public void onClick(View v) {
                DialogUtil.showMessage(context,"小贴士","你可以长按内容删除搜索功能和其他功能","知道了",null);
            }
        });
        // 初始化UI组件
        gridView = findViewById(R.id.sc_list);
        items = new ArrayList<>();
        // Each cell shows the icon and the title rendered as HTML, so markup in a title is
        // formatted rather than shown as text.
        adapter = new ItemAdapter<Item>(items, R.layout.list) {
            @Override
            public void bindItem(ListHolder holder,Item item) {
                holder.setImage(R.id.lb_icon, item.getIcon());
                holder.setText(R.id.lb_text, Html.fromHtml(item.getTitle()));
            }
        };
        // 设置适配器
        gridView.setAdapter(adapter);
        // 设置长按监听，弹出菜单
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Title and id are read before the dialog opens so the chosen action works on the
                // entry that was pressed.
                final String title = items.get(pos).getTitle();
                final String itemId = items.get(pos).getId();
                builder.setTitle(title);
                builder.setItems(new String[]{"移除收藏","桌面快捷方式","取消操作"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Option indices follow the array order: 0 removes the entry from
                        // collect_ss, 1 makes a shortcut, 2 just closes the dialog.
                        if (i == 0) {
                            if (removeCollect(itemId)) {
                                AppUtils.showToast(context, title + ":移除成功");
                                // The entry is dropped from the in-memory list only after the
                                // table delete succeeds; if it was the last one, the view then
                                // switches to the empty text.
                                items.remove(pos);
                                adapter.notifyDataSetChanged();
                                if (items.size() == 0) {
                                    showEmptyText();
                                } else {
                                    showList();
                                }
                            } else {
                                AppUtils.showToast(context, title + ":移除失败");
                            }
                        }else if (i == 1){
                            AppUtils.createDesktopShortcut(context, title, itemId);
                        }else if (i == 2){
                            dialogInterface.dismiss();
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        });
        // 设置点击监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // The push value "1" marks an entry as usable. onResume forces "0" for entries
                // that fail the version check, so those entries land in the else branch and show
                // the update message.
                if (items.get(pos).getPush().equals("1")) {
                    PluginLoader.requestStoragePermission(context, items.get(pos).getCass(), items.get(pos).getName(), items.get(pos).getUrl(), items.get(pos).getSort(), items.get(pos).getTitle());
                } else {
                    DialogUtil.showMessage(context, "[" + items.get(pos).getTitle() + "]无法使用", items.get(pos).getMsg(), "知道了", null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停时释放唤醒锁
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onResume() {
        super.onResume();
        // 恢复时重新获取唤醒锁
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        // Cleared before rebuilding so that repeated resumes do not duplicate entries.
        items.clear();
        if (mysql.tableExists("collect_ss")) {
            // Each getJsonList call pulls one field from every element of the msg array. The
            // eleven lists are read in parallel by index, so index i across all of them describes
            // one entry.
            List<String> postIds = AppUtils.getJsonList(AppUtils.listData, "msg", "id");
            List<String> postTitles = AppUtils.getJsonList(AppUtils.listData, "msg", "title");
            List<String> postIcons = AppUtils.getJsonList(AppUtils.listData, "msg", "icon");
            List<String> postTimes = AppUtils.getJsonList(AppUtils.listData, "msg", "time");
            List<String> postCategories = AppUtils.getJsonList(AppUtils.listData, "msg", "cass");
            List<String> postUrls = AppUtils.getJsonList(AppUtils.listData, "msg", "url");
            List<String> postNames = AppUtils.getJsonList(AppUtils.listData, "msg", "name");
            List<String> postSorts = AppUtils.getJsonList(AppUtils.listData, "msg", "sort");
            List<String> postPush = AppUtils.getJsonList(AppUtils.listData, "msg", "push");
            List<String> postMessage = AppUtils.getJsonList(AppUtils.listData, "msg", "msg");
            List<String> postEdition = AppUtils.getJsonList(AppUtils.listData, "msg", "edition");
            Cursor c = mysql.query("collect_ss", new listsql("search", "collect"));
            // For each saved row, all entries are scanned and each one whose id equals the row's
            // name column is added. Saved ids not found in listData are skipped, and the grid
            // follows table order: rows "5","2" against entries with ids 2 and 5 give 5 then 2.
            while (c.moveToNext()) {
                for (int i = 0; i < postTitles.size(); i++) {
                    if (mysql.getString(c, "name").equals(postIds.get(i))) {
                        // When compareVersion returns 1 for the entry's edition, the entry is
                        // added as disabled: push is "0" and the message is the top-level upmsg
                        // text instead of the entry's own msg.
                        if (AppUtils.compareVersion(postEdition.get(i)) == 1) {
                            items.add(new Item(postIds.get(i), postTitles.get(i), postIcons.get(i), postTimes.get(i), postCategories.get(i), postUrls.get(i), postNames.get(i), postSorts.get(i), "0", AppUtils.getJsonString(AppUtils.listData, "upmsg")));
                        } else {
                            items.add(new Item(postIds.get(i), postTitles.get(i), postIcons.get(i), postTimes.get(i), postCategories.get(i), postUrls.get(i), postNames.get(i), postSorts.get(i), postPush.get(i), postMessage.get(i)));
                        }
                    }
                }
            }
            c.close();
            adapter.notifyDataSetChanged();
            if (items.size() == 0) {
                showEmptyText();
            } else {
                showList();
            }
        } else {
            showEmptyText();
        }
    }

    /**
     * Deletes the collect_ss rows whose name column equals the given id and returns mysql.delete's
     * result. The long-press handler uses that result to decide whether to update the list.
     */
    public boolean removeCollect(String name) {
        List<listsql> info = new ArrayList<>();
        info.add(new listsql("name", name));
        return mysql.delete("collect_ss", info);
    }

    @SuppressLint("WrongConstant")
    public void showList() {
        findViewById(R.id.sc_Text).setVisibility(View.GONE);
        findViewById(R.id.sc_list).setVisibility(View.VISIBLE);
    }
}
