package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for organizationSearch complex type, the request wrapper of
 * ProviderDirectorySearch.organizationSearch: one field per WebParam, with the capitalised
 * element names Name, Type and Specialty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "organizationSearch", propOrder = { "organizationName", "organizationType", "phone", "specialty",
        "street", "city", "state", "zip", "id" })
public class OrganizationSearch {

    @XmlElement(name = "Name")
    protected String organizationName;
    @XmlElement(name = "Type")
    protected String organizationType;
    protected String phone;
    @XmlElement(name = "Specialty")
    protected String specialty;
    protected String street;
    protected String city;
    protected String state;
    protected String zip;
    protected String id;

}
