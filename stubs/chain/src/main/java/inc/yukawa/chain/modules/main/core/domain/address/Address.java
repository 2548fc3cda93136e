// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.modules.main.core.domain.address;

public class Address {
    private String street;
    private String houseNumber;
    private String city;
    private String zip;

    public Address() {
    }

    public Address(String street, String houseNumber, String city, String zip) {
        this.street = street;
        this.houseNumber = houseNumber;
        this.city = city;
        this.zip = zip;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
