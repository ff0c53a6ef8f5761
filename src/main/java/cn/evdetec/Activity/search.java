/*
 * Filters the entry list in AppUtils.listData as the user types and shows the matches in a grid.
 * Each text change clears the shared items list, rebuilds it from parallel field lists, and shows
 * either the grid or the empty hint depending on whether anything matched. A tap opens an entry
 * through PluginLoader when its push flag is "1" and otherwise shows the entry's message.
 */
package cn.evdetec.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import cn.evdetec.AK.R;
import cn.evdetec.Shortcut.desktop;
import cn.evdetec.common.AppUtils;
import cn.evdetec.common.DialogUtil;
import cn.evdetec.common.Item;
import cn.evdetec.common.ItemAdapter;
import cn.evdetec.common.PluginLoader;

import java.util.ArrayList;
import java.util.List;

public class search extends Activity {
    public static GridView gridView;
    /**
     * Static backing list of the adapter; it is replaced in each onCreate and refilled on every
     * non-empty text change.
     */
    public static ArrayList<Item> items;
    public static BaseAdapter adapter;
    Context context;

    @SuppressLint("WrongConstant")
    public void showList() {
        findViewById(R.id.ss_Text).setVisibility(View.GONE);
        findViewById(R.id.ss_list).setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void showEmptyText() {
        findViewById(R.id.ss_Text).setVisibility(View.VISIBLE);
        findViewById(R.id.ss_list).setVisibility(View.GONE);
    }

    /**
     * The screen starts with the empty hint shown, since nothing has been typed yet, and the input
     * takes focus so typing can begin at once.
     */
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = search.this;
        AppUtils.setStatusBarColor(search.this, Color.parseColor("#607D8B"));
        gridView = findViewById(R.id.ss_list);
        items = new ArrayList<>();
        adapter = new ItemAdapter<Item>(items, R.layout.list) {
            @Override
            public void bindItem(ListHolder holder,Item item) {
                holder.setImage(R.id.lb_icon, item.getIcon());
                // Titles are rendered as HTML, so markup in a title is formatted rather than shown
                // literally.
                holder.setText(R.id.lb_text, Html.fromHtml(item.getTitle()));

            }
        };
        gridView.setAdapter(adapter);
        findViewById(R.id.ss_fh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                if (items.get(pos).getPush().equals("1")) {
                    PluginLoader.requestStoragePermission(context, items.get(pos).getCass(), items.get(pos).getName(), items.get(pos).getUrl(), items.get(pos).getSort(), items.get(pos).getTitle());
                } else {
                    DialogUtil.showMessage(context, "[" + items.get(pos).getTitle() + "]无法使用", items.get(pos).getMsg(), "知道了", null);
                }
            }
        });
        showEmptyText();
        EditText searchInput = findViewById(R.id.ss_edit);
        searchInput.setFocusable(true);
        searchInput.requestFocus();

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // An empty query only shows the hint; items keeps the earlier matches, but the
                // grid is hidden.
                if (s.toString().equals("")) {
                    showEmptyText();
                } else {
                    items.clear();
                    // Index i across these lists is one entry. They are re-read from listData on
                    // every change, so each search reflects the current data.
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
                    for (int i = 0; i < postTitles.size(); i++) {
                        // Both title and query are lowercased, so matching ignores Latin letter
                        // case.
                        String pt = postTitles.get(i).toLowerCase();
                        String q = s.toString().toLowerCase();
                        // A title matches when it contains the query, or when
                        // desktop.getPinyinInitials of the title contains that of the query;
                        // either test alone is enough. For example, the query "ab" matches the
                        // title "Cab" through the plain test.
                        if (desktop.getPinyinInitials(pt).contains(desktop.getPinyinInitials(q)) || pt.contains(q)) {
                            // Entries whose edition makes compareVersion return 1 are still listed
                            // but disabled, with push "0" and the top-level upmsg as their
                            // message.
                            if (AppUtils.compareVersion(postEdition.get(i)) == 1) {
                                items.add(new Item(postIds.get(i), postTitles.get(i), postIcons.get(i), postTimes.get(i), postCategories.get(i), postUrls.get(i), postNames.get(i), postSorts.get(i), "0", AppUtils.getJsonString(AppUtils.listData, "upmsg")));
                            } else {
                                items.add(new Item(postIds.get(i), postTitles.get(i), postIcons.get(i), postTimes.get(i), postCategories.get(i), postUrls.get(i), postNames.get(i), postSorts.get(i), postPush.get(i), postMessage.get(i)));
                            }
                        }


                    }
                    // Notified once after the full rebuild, so the grid redraws once per text
                    // change.
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) {
                        showEmptyText();
                    } else {
                        showList();
                    }
                }
            }
        });
    }
}
