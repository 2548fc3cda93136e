// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.modules.main.core.domain.user;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.modules.main.core.domain.person.Person;
import inc.yukawa.chain.security.domain.Account;

import java.util.Set;

public class User {
    private String username;
    private Person person;
    private Set<String> groups;
    private Account account;
    private Change created;
    private Change change;

    public User() {
    }

    public User(String username, Person person) {
        this.username = username;
        this.person = person;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Set<String> getGroups() {
        return groups;
    }

    public void setGroups(Set<String> groups) {
        this.groups = groups;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Change getCreated() {
        return created;
    }

    public void setCreated(Change created) {
        this.created = created;
    }

    public Change getChange() {
        return change;
    }

    public void setChange(Change change) {
        this.change = change;
    }
}
