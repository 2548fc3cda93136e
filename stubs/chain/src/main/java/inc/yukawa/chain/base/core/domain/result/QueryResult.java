// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.core.domain.result;

import java.util.List;

public class QueryResult<T> {
    private final List<T> items;
    private final long total;

    public QueryResult(List<T> items, long total) {
        this.items = items;
        this.total = total;
    }

    public List<T> getItems() {
        return items;
    }

    public long getTotal() {
        return total;
    }
}
