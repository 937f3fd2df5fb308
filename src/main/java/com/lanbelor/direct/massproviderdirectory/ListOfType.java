package com.lanbelor.direct.massproviderdirectory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ListOfType complex type: a sequence of string items.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListOfType", propOrder = {
    "item"
})
public class ListOfType {

    @XmlElement(nillable = true)
    protected List<String> item;

    /**
     * The live list of items.
     */
    public List<String> getItem() {
        if (item == null) {
            item = new ArrayList<String>();
        }
        return this.item;
    }

}
