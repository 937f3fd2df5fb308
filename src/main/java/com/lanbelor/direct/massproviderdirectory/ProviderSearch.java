package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for providerSearch complex type, the request wrapper of
 * ProviderDirectorySearch.providerSearch: one field per WebParam, named as the element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "providerSearch", propOrder = { "firstName", "lastName", "middleName", "specialty", "type", "gender",
        "street", "city", "state", "zip", "phone", "email", "language", "id" })
public class ProviderSearch {

    protected String firstName;
    protected String lastName;
    protected String middleName;
    protected String specialty;
    protected String type;
    protected Gender gender;
    protected String street;
    protected String city;
    protected String state;
    protected String zip;
    protected String phone;
    protected String email;
    protected String language;
    protected String id;

}
