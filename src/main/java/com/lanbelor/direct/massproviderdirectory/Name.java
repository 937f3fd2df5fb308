package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Name complex type: a provider's structured name, in the parts providerSearch
 * asks by.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Name", propOrder = { "firstName", "middleName", "lastName" })
public class Name {

    protected String firstName;
    protected String middleName;
    protected String lastName;

}
