/* Stand-in for the ActiveAndroid ORM bundled with the framework: the where and order of a query. */
package com.external.activeandroid.query;

import com.external.activeandroid.Model;
import com.external.activeandroid.Queries;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<String> mArguments = new ArrayList<String>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * The clause's ? are bound to the arguments, in order.
     */
    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        for (Object arg : args) {
            mArguments.add(String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * The matching rows; a delete gives an empty list.
     */
    public <T extends Model> List<T> execute() {
        String[] args = mArguments.toArray(new String[mArguments.size()]);
        if (mDelete) {
            Queries.delete(mType, mWhere, args);
            return new ArrayList<T>();
        }
        return Queries.select(mType, mWhere, args, mOrderBy, null);
    }

    public <T extends Model> T executeSingle() {
        String[] args = mArguments.toArray(new String[mArguments.size()]);
        List<T> rows = Queries.select(mType, mWhere, args, mOrderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
