// Stands in for LitePal (org.litepal:core, not served by any registry): a query built in steps,
// e.g. LitePal.where("date >= ?", day).order("date").limit(10).find(Model.class).
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

public class FluentQuery {

    String[] columns;
    String[] conditions;
    String orderBy;
    int limit = -1;
    int offset = -1;

    FluentQuery() {
    }

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /** conditions[0] is the WHERE clause with ? placeholders, the rest are its arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String limitClause = null;
        if (limit >= 0) {
            limitClause = offset > 0 ? offset + "," + limit : String.valueOf(limit);
        } else if (offset > 0) {
            limitClause = offset + ",-1";
        }
        return DataHandler.query(LitePal.getDatabase(), modelClass, columns, conditions, orderBy, limitClause);
    }

    /** The first row in the query's order, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        int saved = limit;
        limit = 1;
        List<T> list = find(modelClass);
        limit = saved;
        return list.isEmpty() ? null : list.get(0);
    }
}
