package com.lanbelor.direct.massproviderdirectory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *             Return of a provider search
 * 
 * 
 * <p>
 * Java class for providerSearchResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="providerSearchResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://search.providerdirectory.direct.hie.orchestral.com/}ProviderSearchResult" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "providerSearchResponse", propOrder = { "_return" })
public class ProviderSearchResponse {

    // The leading underscore avoids the keyword return. The XML element is still named "return",
    // and propOrder lists the Java field name.
    @XmlElement(name = "return")
    protected List<ProviderSearchResult> _return;

    /**
     * Gets the value of the return property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not
     * a <CODE>set</CODE> method for the return property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getReturn().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProviderSearchResult }
     * 
     * 
     */
    public List<ProviderSearchResult> getReturn() {
        if (_return == null) {
            _return = new ArrayList<ProviderSearchResult>();
        }
        return this._return;
    }

}
