package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getOrganization1 complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getOrganization1">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="organizationRelationship" type="{http://DefaultNamespace}OrganizationRelationship" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getOrganization1", propOrder = {
    "organizationRelationship"
})
public class GetOrganization1 {

    protected OrganizationRelationship organizationRelationship;

    /**
     * Gets the value of the organizationRelationship property.
     * 
     * @return
     *     possible object is
     *     {@link OrganizationRelationship }
     *     
     */
    public OrganizationRelationship getOrganizationRelationship() {
        return organizationRelationship;
    }

    /**
     * Sets the value of the organizationRelationship property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrganizationRelationship }
     *     
     */
    public void setOrganizationRelationship(OrganizationRelationship value) {
        this.organizationRelationship = value;
    }

}
