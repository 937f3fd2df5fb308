package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for XDRAddress complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XDRAddress", propOrder = { "uri", "certificateReference", "supportedDocumentTypes" })
public class XDRAddress {

    // Each field name is also the element name and must stay listed in propOrder in this order. No
    // value is checked here.
    protected String uri;
    // The certificate reference is held as a String, the same type that
    // getCertificateByCertificateReference accepts.
    protected String certificateReference;
    // Supported document types are a ListOfSupportedDocumentType and may be null when the element
    // is absent.
    protected ListOfSupportedDocumentType supportedDocumentTypes;

    /**
     * Gets the value of the uri property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUri() {
        return uri;
    }
    
    /**
     * Sets the value of the uri property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setUri(String value) {
        this.uri = value;
    }
    
    /**
     * Gets the value of the certificateReference property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCertificateReference() {
        return certificateReference;
    }

    /**
     * Sets the value of the certificateReference property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCertificateReference(String value) {
        this.certificateReference = value;
    }

    /**
     * Gets the value of the supportedDocumentTypes property.
     * 
     * @return possible object is {@link ListOfSupportedDocumentType }
     * 
     */
    public ListOfSupportedDocumentType getSupportedDocumentTypes() {
        return supportedDocumentTypes;
    }

    /**
     * Sets the value of the supportedDocumentTypes property.
     * 
     * @param value
     *            allowed object is {@link ListOfSupportedDocumentType }
     * 
     */
    public void setSupportedDocumentTypes(ListOfSupportedDocumentType value) {
        this.supportedDocumentTypes = value;
    }

}
