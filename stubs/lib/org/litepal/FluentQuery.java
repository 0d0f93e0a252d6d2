// Stand-in for the LitePal library (not served): a query built from a where clause and an order.
package org.litepal;

import java.util.List;

import org.litepal.crud.DataHandler;

public class FluentQuery {
    private final String[] conditions;
    private String orderBy;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** An ORDER BY clause, e.g. "time asc". */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.find(modelClass, conditions, orderBy);
    }

    public int count(Class<?> modelClass) {
        return DataHandler.count(modelClass, conditions);
    }
}
