// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.modules.main.core.domain.person;

import inc.yukawa.chain.modules.main.core.domain.address.Address;

import java.util.List;

public class Person {
    private String firstName;
    private String lastName;
    private String email;
    private String companyName;
    private List<Address> addresses;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }
}
