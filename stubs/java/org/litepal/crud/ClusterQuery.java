// Stand-in for LitePal's ClusterQuery (not served): a where/order query built by DataSupport.where.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;
    private String order;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String order) {
        this.order = order;
        return this;
    }

    public <T> List<T> find(Class<T> cls) {
        return DataSupport.query(cls, conditions, order);
    }
}
