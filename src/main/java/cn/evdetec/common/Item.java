/*
 * Holds one tool's fields as immutable strings.
 */
package cn.evdetec.common;

/**
 * One tool of the server's list, with its fields as strings in the order the list gives them.
 */
public class Item {
    private final String id;
    private final String title;
    private final String icon;
    private final String time;
    /**
     * PluginLoader uses cass as the plugin's activity class and name as its package.
     */
    private final String cass;
    private final String url;
    private final String name;
    private final String sort;
    /**
     * openItem treats "1" as openable, and openMessage forces "0" for tools that need a newer app.
     */
    private final String push;
    private final String msg;

    /**
     * The argument order matches openMessage's call: id, title, icon, time, cass, url, name, sort,
     * push, msg; time has no getter.
     */
    public Item(String id, String title, String icon, String time, String cass, String url, String name, String sort, String push, String msg) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.time = time;
        this.cass = cass;
        this.url = url;
        this.name = name;
        this.sort = sort;
        this.push = push;
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getCass() {
        return cass;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public String getPush() {
        return push;
    }

    public String getMsg() {
        return msg;
    }
}
