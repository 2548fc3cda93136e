// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.security.domain;

import inc.yukawa.chain.base.core.domain.info.Info;

public class RoleInfo extends Info {
    private String scope;

    public RoleInfo() {
    }

    public RoleInfo(String name, String shortName, String desc, String scope) {
        setName(name);
        setShortName(shortName);
        setDesc(desc);
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
