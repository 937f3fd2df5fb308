package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for usage.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="usage">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PRIMARY"/>
 *     &lt;enumeration value="BILLING"/>
 *     &lt;enumeration value="MAILING"/>
 *     &lt;enumeration value="PRACTICE"/>
 *     &lt;enumeration value="MOBILE"/>
 *     &lt;enumeration value="PAGER"/>
 *     &lt;enumeration value="FAX"/>
 *     &lt;enumeration value="BUSINESS"/>
 *     &lt;enumeration value="OTHER"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "usage")
@XmlEnum
public enum Usage {

    PRIMARY,
    BILLING,
    MAILING,
    PRACTICE,
    MOBILE,
    PAGER,
    FAX,
    BUSINESS,
    OTHER;

    /**
     * The constant names match the schema enumeration values exactly, so name() gives the XML
     * text.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf only accepts an exact, case-sensitive constant name. Other text throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static Usage fromValue(String v) {
        return valueOf(v);
    }

}
