// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.core.domain.result;

/** Outcome of a write: the operation, the type it produced (or the error type) and the key. */
public class EditResult {
    private final String op;
    private final String type;
    private final String key;
    private final ResultDetail detail;

    public EditResult(String op, Class<?> type, String key) {
        this(op, type, key, null);
    }

    public EditResult(String op, Class<?> type, String key, ResultDetail detail) {
        this.op = op;
        this.type = type.getName();
        this.key = key;
        this.detail = detail;
    }

    public String getOp() {
        return op;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public ResultDetail getDetail() {
        return detail;
    }
}
