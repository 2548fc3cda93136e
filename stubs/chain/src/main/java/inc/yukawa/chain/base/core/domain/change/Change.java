// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.core.domain.change;

import java.util.Date;

public class Change {
    private String by;
    private Date date;

    public Change() {
    }

    public Change(String by, Date date) {
        this.by = by;
        this.date = date;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
