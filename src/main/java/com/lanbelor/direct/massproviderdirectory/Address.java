package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Address complex type: a postal address and its usage, in the parts the searches
 * ask by.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address", propOrder = { "usage", "street", "city", "state", "zip" })
public class Address {

    protected Usage usage;
    protected String street;
    protected String city;
    protected String state;
    protected String zip;

}
