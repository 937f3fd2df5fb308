package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Provider complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Provider", propOrder = { "identifier", "alternateIdentifiers", "status", "name", "aliases",
        "providerTypes", "specialties", "gender", "addresses", "phoneNumbers", "languages", "unsecureEmails",
        "directEmails", "organisations", "doingBusinessAs" })
public class Provider {

    // Each field name is also the element name and must match propOrder. Keep names such as
    // organisations and doingBusinessAs spelled exactly as they are, or they no longer map to the
    // XML.
    protected Identifier identifier;
    protected ListOfIdentifier alternateIdentifiers;
    protected Status status;
    // Unlike Organization, the name here is a structured Name rather than a String.
    protected Name name;
    protected ListOfName aliases;
    // Provider types share ListOfType with Organization's types field, but the element name is
    // providerTypes.
    protected ListOfType providerTypes;
    protected ListOfSpecialty specialties;
    // This Gender is the same enum accepted by the gender parameter of providerSearch.
    protected Gender gender;
    protected ListOfAddress addresses;
    protected ListOfPhone phoneNumbers;
    protected ListOfLanguage languages;
    // The element name is plural here and singular (unsecureEmail) in Organization.
    protected ListOfEmail unsecureEmails;
    // A provider may have several Direct addresses. Organization holds only one.
    protected ListOfDirectEmail directEmails;
    // Each entry refers to an organization by name and id strings. The Organization itself is not
    // embedded.
    protected ListOfOrganizationRelationship organisations;
    protected ListOfDBA doingBusinessAs;

    /**
     * Gets the value of the identifier property.
     * 
     * @return possible object is {@link Identifier }
     * 
     */
    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     * 
     * @param value
     *            allowed object is {@link Identifier }
     * 
     */
    public void setIdentifier(Identifier value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the alternateIdentifiers property.
     * 
     * @return possible object is {@link ListOfIdentifier }
     * 
     */
    public ListOfIdentifier getAlternateIdentifiers() {
        return alternateIdentifiers;
    }

    /**
     * Sets the value of the alternateIdentifiers property.
     * 
     * @param value
     *            allowed object is {@link ListOfIdentifier }
     * 
     */
    public void setAlternateIdentifiers(ListOfIdentifier value) {
        this.alternateIdentifiers = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return possible object is {@link Status }
     * 
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *            allowed object is {@link Status }
     * 
     */
    public void setStatus(Status value) {
        this.status = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link Name }
     * 
     */
    public Name getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link Name }
     * 
     */
    public void setName(Name value) {
        this.name = value;
    }

    /**
     * Gets the value of the aliases property.
     * 
     * @return possible object is {@link ListOfName }
     * 
     */
    public ListOfName getAliases() {
        return aliases;
    }

    /**
     * Sets the value of the aliases property.
     * 
     * @param value
     *            allowed object is {@link ListOfName }
     * 
     */
    public void setAliases(ListOfName value) {
        this.aliases = value;
    }

    /**
     * Gets the value of the providerTypes property.
     * 
     * @return possible object is {@link ListOfType }
     * 
     */
    public ListOfType getProviderTypes() {
        return providerTypes;
    }

    /**
     * Sets the value of the providerTypes property.
     * 
     * @param value
     *            allowed object is {@link ListOfType }
     * 
     */
    public void setProviderTypes(ListOfType value) {
        this.providerTypes = value;
    }

    /**
     * Gets the value of the specialties property.
     * 
     * @return possible object is {@link ListOfSpecialty }
     * 
     */
    public ListOfSpecialty getSpecialties() {
        return specialties;
    }

    /**
     * Sets the value of the specialties property.
     * 
     * @param value
     *            allowed object is {@link ListOfSpecialty }
     * 
     */
    public void setSpecialties(ListOfSpecialty value) {
        this.specialties = value;
    }

    /**
     * Gets the value of the gender property.
     * 
     * @return possible object is {@link Gender }
     * 
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * Sets the value of the gender property.
     * 
     * @param value
     *            allowed object is {@link Gender }
     * 
     */
    public void setGender(Gender value) {
        this.gender = value;
    }

    /**
     * Gets the value of the addresses property.
     * 
     * @return possible object is {@link ListOfAddress }
     * 
     */
    public ListOfAddress getAddresses() {
        return addresses;
    }

    /**
     * Sets the value of the addresses property.
     * 
     * @param value
     *            allowed object is {@link ListOfAddress }
     * 
     */
    public void setAddresses(ListOfAddress value) {
        this.addresses = value;
    }

    /**
     * Gets the value of the phoneNumbers property.
     * 
     * @return possible object is {@link ListOfPhone }
     * 
     */
    public ListOfPhone getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Sets the value of the phoneNumbers property.
     * 
     * @param value
     *            allowed object is {@link ListOfPhone }
     * 
     */
    public void setPhoneNumbers(ListOfPhone value) {
        this.phoneNumbers = value;
    }

    /**
     * Gets the value of the languages property.
     * 
     * @return possible object is {@link ListOfLanguage }
     * 
     */
    public ListOfLanguage getLanguages() {
        return languages;
    }

    /**
     * Sets the value of the languages property.
     * 
     * @param value
     *            allowed object is {@link ListOfLanguage }
     * 
     */
    public void setLanguages(ListOfLanguage value) {
        this.languages = value;
    }

    /**
     * Gets the value of the unsecureEmails property.
     * 
     * @return possible object is {@link ListOfEmail }
     * 
     */
    public ListOfEmail getUnsecureEmails() {
        return unsecureEmails;
    }

    /**
     * Sets the value of the unsecureEmails property.
     * 
     * @param value
     *            allowed object is {@link ListOfEmail }
     * 
     */
    public void setUnsecureEmails(ListOfEmail value) {
        this.unsecureEmails = value;
    }

    /**
     * Gets the value of the directEmails property.
     * 
     * @return possible object is {@link ListOfDirectEmail }
     * 
     */
    public ListOfDirectEmail getDirectEmails() {
        return directEmails;
    }

    /**
     * Sets the value of the directEmails property.
     * 
     * @param value
     *            allowed object is {@link ListOfDirectEmail }
     * 
     */
    public void setDirectEmails(ListOfDirectEmail value) {
        this.directEmails = value;
    }

    /**
     * Gets the value of the organisations property.
     * 
     * @return possible object is {@link ListOfOrganizationRelationship }
     * 
     */
    public ListOfOrganizationRelationship getOrganisations() {
        return organisations;
    }

    /**
     * Sets the value of the organisations property.
     * 
     * @param value
     *            allowed object is {@link ListOfOrganizationRelationship }
     * 
     */
    public void setOrganisations(ListOfOrganizationRelationship value) {
        this.organisations = value;
    }

    /**
     * Gets the value of the doingBusinessAs property.
     * 
     * @return possible object is {@link ListOfDBA }
     * 
     */
    public ListOfDBA getDoingBusinessAs() {
        return doingBusinessAs;
    }

    /**
     * Sets the value of the doingBusinessAs property.
     * 
     * @param value
     *            allowed object is {@link ListOfDBA }
     * 
     */
    public void setDoingBusinessAs(ListOfDBA value) {
        this.doingBusinessAs = value;
    }

}
