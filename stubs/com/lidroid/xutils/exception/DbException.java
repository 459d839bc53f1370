/*
 * Stand-in for the xUtils library's database exception (com.lidroid.xutils.exception.DbException):
 * any failure of a DbUtils call.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
