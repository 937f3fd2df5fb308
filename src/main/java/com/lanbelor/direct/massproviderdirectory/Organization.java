package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Organization complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Organization", propOrder = { "identifier", "alternateIdentifiers", "status", "name", "aliases",
        "addresses", "phoneNumbers", "specialties", "unsecureEmail", "languages", "xdrAddresses", "types",
        "organizationDirectAddress" })
public class Organization {

    // With field access, JAXB binds each field under its own name. Each mapped field must also
    // appear in propOrder, and the XML elements follow that order. Renaming, adding or reordering
    // a field without updating propOrder breaks the binding.
    protected Identifier identifier;
    protected ListOfIdentifier alternateIdentifiers;
    protected Status status;
    // Here the name is a plain String, while Provider uses a structured Name. Code that handles
    // both types must not assume one shape.
    protected String name;
    protected ListOfName aliases;
    protected ListOfAddress addresses;
    protected ListOfPhone phoneNumbers;
    protected ListOfSpecialty specialties;
    // The field name is singular, so the element is unsecureEmail. Provider's element is
    // unsecureEmails. Keep each spelling as it is, or the element names no longer match the XML.
    protected ListOfEmail unsecureEmail;
    protected ListOfLanguage languages;
    // Only organizations carry XDR addresses. Provider has no matching field.
    protected ListOfXDRAddress xdrAddresses;
    protected ListOfType types;
    // An organization holds a single DirectEmail, while Provider holds a ListOfDirectEmail.
    protected DirectEmail organizationDirectAddress;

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
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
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
     * Gets the value of the unsecureEmail property.
     * 
     * @return possible object is {@link ListOfEmail }
     * 
     */
    public ListOfEmail getUnsecureEmail() {
        return unsecureEmail;
    }

    /**
     * Sets the value of the unsecureEmail property.
     * 
     * @param value
     *            allowed object is {@link ListOfEmail }
     * 
     */
    public void setUnsecureEmail(ListOfEmail value) {
        this.unsecureEmail = value;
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
     * Gets the value of the xdrAddresses property.
     * 
     * @return possible object is {@link ListOfXDRAddress }
     * 
     */
    public ListOfXDRAddress getXdrAddresses() {
        return xdrAddresses;
    }

    /**
     * Sets the value of the xdrAddresses property.
     * 
     * @param value
     *            allowed object is {@link ListOfXDRAddress }
     * 
     */
    public void setXdrAddresses(ListOfXDRAddress value) {
        this.xdrAddresses = value;
    }

    /**
     * Gets the value of the types property.
     * 
     * @return possible object is {@link ListOfType }
     * 
     */
    public ListOfType getTypes() {
        return types;
    }

    /**
     * Sets the value of the types property.
     * 
     * @param value
     *            allowed object is {@link ListOfType }
     * 
     */
    public void setTypes(ListOfType value) {
        this.types = value;
    }

    /**
     * Gets the value of the organizationDirectAddress property.
     * 
     * @return possible object is {@link DirectEmail }
     * 
     */
    public DirectEmail getOrganizationDirectAddress() {
        return organizationDirectAddress;
    }

    /**
     * Sets the value of the organizationDirectAddress property.
     * 
     * @param value
     *            allowed object is {@link DirectEmail }
     * 
     */
    public void setOrganizationDirectAddress(DirectEmail value) {
        this.organizationDirectAddress = value;
    }

}
