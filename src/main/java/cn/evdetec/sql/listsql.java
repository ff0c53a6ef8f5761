package cn.evdetec.sql;

/**
 * A column and its value, for the conditions and rows that mysql takes.
 */
public class listsql {
    /**
     * key goes into SQL as a column name, so it must be a fixed identifier. value is bound as a
     * parameter.
     */
    public final String key;
    public final String value;

    public listsql(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
