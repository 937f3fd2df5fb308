package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Name complex type: a provider's structured name.
 */
@XmlType(name = "Name")
public class Name {

}
