// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.security.domain;

import java.util.Map;
import java.util.Set;

public class Account {
    private Credentials credentials;
    private Set<String> roles;
    private AccountStatus status;
    private Map<String, Object> details;

    public Account() {
    }

    public Account(String username) {
        this.credentials = new Credentials(username, null);
    }

    public Account(Credentials credentials, Set<String> roles, AccountStatus status,
                   Map<String, Object> details) {
        this.credentials = credentials;
        this.roles = roles;
        this.status = status;
        this.details = details;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public void setDetails(Map<String, Object> details) {
        this.details = details;
    }
}
