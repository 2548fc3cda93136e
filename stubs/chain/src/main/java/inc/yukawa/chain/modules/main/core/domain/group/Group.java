// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.modules.main.core.domain.group;

import java.util.ArrayList;
import java.util.List;

public class Group {
    private String name;
    private List<String> roles = new ArrayList<>();

    public Group() {
    }

    public Group(String name) {
        this.name = name;
    }

    public Group(String name, List<String> roles) {
        this.name = name;
        this.roles = roles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
