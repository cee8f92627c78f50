// Stand-in for org.xutils.db.ex.DbException (the xUtils database library's checked exception).
package org.xutils.db.ex;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
