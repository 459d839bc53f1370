/*
 * Stand-in for the xUtils library's where clause (com.lidroid.xutils.db.sqlite.WhereBuilder):
 * one condition "column op ?" with its value bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final String columnName;
    private final String op;
    private final Object value;

    private WhereBuilder(String columnName, String op, Object value) {
        this.columnName = columnName;
        this.op = op;
        this.value = value;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    /** The clause without "WHERE", e.g. "orderId = ?". */
    public String toSql() {
        return "\"" + columnName + "\" " + op + " ?";
    }

    /** The value for the clause's placeholder. */
    public Object getValue() {
        return value;
    }
}
