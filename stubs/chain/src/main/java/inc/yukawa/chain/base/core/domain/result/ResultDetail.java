// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.core.domain.result;

public class ResultDetail {
    private final String level;
    private final String message;

    public ResultDetail(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public static ResultDetail error(Throwable e) {
        return new ResultDetail("ERROR", e.getMessage());
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
