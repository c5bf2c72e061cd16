// Stand-in for LitePal's ClusterQuery (not served): a where/order/limit query built by DataSupport.where.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;
    private String order;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String order) {
        this.order = order;
        return this;
    }

    public ClusterQuery limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public <T> List<T> find(Class<T> cls) {
        return DataSupport.query(cls, conditions, order, limit);
    }
}
