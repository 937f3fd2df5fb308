package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DirectEmail complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DirectEmail">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="emaillAddress" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="certificateReference" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="organizationRelationship" type="{http://DefaultNamespace}OrganizationRelationship" minOccurs="0"/>
 *         &lt;element name="supportedDocumentTypes" type="{http://DefaultNamespace}ListOfSupportedDocumentType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectEmail", propOrder = {
    "emaillAddress",
    "certificateReference",
    "organizationRelationship",
    "supportedDocumentTypes"
})
public class DirectEmail {

    protected String emaillAddress;
    protected String certificateReference;
    protected OrganizationRelationship organizationRelationship;
    protected ListOfSupportedDocumentType supportedDocumentTypes;

    /**
     * Gets the value of the emaillAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmaillAddress() {
        return emaillAddress;
    }

    /**
     * Sets the value of the emaillAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmaillAddress(String value) {
        this.emaillAddress = value;
    }

    /**
     * Gets the value of the certificateReference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCertificateReference() {
        return certificateReference;
    }

    /**
     * Sets the value of the certificateReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCertificateReference(String value) {
        this.certificateReference = value;
    }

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

    /**
     * Gets the value of the supportedDocumentTypes property.
     * 
     * @return
     *     possible object is
     *     {@link ListOfSupportedDocumentType }
     *     
     */
    public ListOfSupportedDocumentType getSupportedDocumentTypes() {
        return supportedDocumentTypes;
    }

    /**
     * Sets the value of the supportedDocumentTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListOfSupportedDocumentType }
     *     
     */
    public void setSupportedDocumentTypes(ListOfSupportedDocumentType value) {
        this.supportedDocumentTypes = value;
    }

}
