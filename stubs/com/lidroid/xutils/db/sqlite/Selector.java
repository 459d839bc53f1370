/*
 * Stand-in for the xUtils library's query (com.lidroid.xutils.db.sqlite.Selector): the rows of one
 * entity class, optionally filtered by one condition.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** null when every row is wanted. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
