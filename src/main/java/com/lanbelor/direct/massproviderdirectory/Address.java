package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Address complex type: a postal address.
 */
@XmlType(name = "Address")
public class Address {

}
