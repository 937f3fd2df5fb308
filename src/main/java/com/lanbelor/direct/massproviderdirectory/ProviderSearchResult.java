package com.lanbelor.direct.massproviderdirectory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The provider results and the search score
 * 
 * 
 * <p>
 * Java class for ProviderSearchResult complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProviderSearchResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="provider" type="{http://search.providerdirectory.direct.hie.orchestral.com/}Provider" minOccurs="0"/>
 *         &lt;element name="score" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProviderSearchResult", propOrder = { "provider", "score" })
public class ProviderSearchResult {

    // The provider element is optional, so a result may hold a null Provider. Check it before use.
    protected Provider provider;
    // The score arrives as xs:string and is kept as text. Sorting or comparing by score needs
    // parsing, with null or non-numeric values handled by the caller.
    protected String score;

    /**
     * Gets the value of the provider property.
     * 
     * @return possible object is {@link Provider }
     * 
     */
    public Provider getProvider() {
        return provider;
    }

    /**
     * Sets the value of the provider property.
     * 
     * @param value
     *            allowed object is {@link Provider }
     * 
     */
    public void setProvider(Provider value) {
        this.provider = value;
    }

    /**
     * Gets the value of the score property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getScore() {
        return score;
    }

    /**
     * Sets the value of the score property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setScore(String value) {
        this.score = value;
    }

}
