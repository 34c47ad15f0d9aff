/*
 * Holds one person's identity, address and contact strings as a Serializable value object, filled
 * by either of two constructors and then read mostly through getters. Tee.generateCSR reads its
 * country, names, national code, state, city, email and mobile number to build a certificate
 * subject. The shorter constructor leaves email null, which generateCSR treats as absent. getIsMan
 * and getIsForeign derive flags by exact comparison against fixed literals.
 */
package ir.co.quaberex.homa3;

import java.io.Serializable;

public class UserData implements Serializable {
	/**
	 * A fixed value keeps saved instances readable across compatible changes to the class;
	 * changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 7953912279297289766L;
	private String sex;
    private String nationality;
    private String faFirstName;
    /**
     * generateCSR puts the la* names into CN, while the fa* names go to SURNAME and GIVENNAME.
     */
    private String laFirstName;
    private String faLastName;
    private String laLastName;
    private String nationalCode;
    private String faBirthDate;
    private String enBirthDate;
    private String birthCertificateId;
    private String country;
    private String state;
    private String city;
    private String postalCode;
    private String address;
    /**
     * generateCSR embeds only a hash of this value, never the raw string.
     */
    private String mobileNo;
    private String cardSerialNumber;

    /**
     * Stays null unless the 18-argument constructor or setEmail sets it; generateCSR skips it when
     * null or empty.
     */
    private String email;

    /**
     * Copies every argument as given, with no validation, and leaves email null.
     */
    public UserData(String sex,
                    String nationality,
                    String faFirstName,
                    String laFirstName,
                    String faLastName,
                    String laLastName,
                    String nationalCode,
                    String faBirthDate,
                    String enBirthDate,
                    String birthCertificateId,
                    String country,
                    String state,
                    String city,
                    String postalCode,
                    String address,
                    String mobileNo,
                    String cardSerialNumber) {

        this.sex = sex;
        this.nationality = nationality;
        this.faFirstName = faFirstName;
        this.laFirstName = laFirstName;
        this.faLastName = faLastName;
        this.laLastName = laLastName;
        this.nationalCode = nationalCode;
        this.faBirthDate = faBirthDate;
        this.enBirthDate = enBirthDate;
        this.birthCertificateId = birthCertificateId;
        this.country = country;
        this.state = state;
        this.city = city;
        this.postalCode = postalCode;
        this.address = address;
        this.mobileNo = mobileNo;
        this.cardSerialNumber = cardSerialNumber;
    }

    /**
     * Same as the 17-argument constructor, plus email.
     */
    public UserData(String sex,
                    String nationality,
                    String faFirstName,
                    String laFirstName,
                    String faLastName,
                    String laLastName,
                    String nationalCode,
                    String faBirthDate,
                    String enBirthDate,
                    String birthCertificateId,
                    String country,
                    String state,
                    String city,
                    String postalCode,
                    String address,
                    String mobileNo,
                    String cardSerialNumber,
                    String email) {

        this.sex = sex;
        this.nationality = nationality;
        this.faFirstName = faFirstName;
        this.laFirstName = laFirstName;
        this.faLastName = faLastName;
        this.laLastName = laLastName;
        this.nationalCode = nationalCode;
        this.faBirthDate = faBirthDate;
        this.enBirthDate = enBirthDate;
        this.birthCertificateId = birthCertificateId;
        this.country = country;
        this.state = state;
        this.city = city;
        this.postalCode = postalCode;
        this.address = address;
        this.mobileNo = mobileNo;
        this.cardSerialNumber = cardSerialNumber;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public String getFaBirthDate() {
        return faBirthDate;
    }

    public void setFaBirthDate(String faBirthDate) {
        this.faBirthDate = faBirthDate;
    }

    public String getEnBirthDate() {
        return enBirthDate;
    }

    public void setEnBirthDate(String enBirthDate) {
        this.enBirthDate = enBirthDate;
    }

    /**
     * Returns the string "1" or "0" rather than a boolean. The match is exact, so a trailing space
     * yields "0", and a null sex throws NullPointerException because equals is called on the
     * field.
     */
    public String getIsMan() {
        if (sex.equals("مرد"))
            return "1";
        else
            return "0";
    }

    public boolean getIsForeign() {
        // True for any value other than the exact literal, including an empty string; a null
        // nationality throws NullPointerException.
        return !nationality.equals("ایرانی");
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getFaFirstName() {
        return faFirstName;
    }

    public void setFaFirstName(String faFirstName) {
        this.faFirstName = faFirstName;
    }

    public String getLaFirstName() {
        return laFirstName;
    }

    public void setLaFirstName(String laFirstName) {
        this.laFirstName = laFirstName;
    }

    public String getFaLastName() {
        return faLastName;
    }

    public void setFaLastName(String faLastName) {
        this.faLastName = faLastName;
    }

    public String getLaLastName() {
        return laLastName;
    }

    public void setLaLastName(String laLastName) {
        this.laLastName = laLastName;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getBirthCertificateId() {
        return birthCertificateId;
    }

    public void setBirthCertificateId(String birthCertificateId) {
        this.birthCertificateId = birthCertificateId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCardSerialNumber() {
        return cardSerialNumber;
    }

    public void setCardSerialNumber(String cardSerialNumber) {
        this.cardSerialNumber = cardSerialNumber;
    }
}
