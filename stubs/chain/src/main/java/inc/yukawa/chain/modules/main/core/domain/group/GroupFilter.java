// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.modules.main.core.domain.group;

import inc.yukawa.chain.base.core.filter.Pager;

public class GroupFilter {
    private Pager pager;

    public Pager getPager() {
        return pager;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }
}
