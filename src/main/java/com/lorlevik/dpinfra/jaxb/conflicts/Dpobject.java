/*
 * A JAXB-bound leaf of an object list: the id is written as an attribute and the optional message
 * as a child element, the only element in its propOrder.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One object of an object list, known by its id, with an optional message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dpobject", propOrder = {
    "message"
})
public class Dpobject implements Serializable {

    private static final long serialVersionUID = 1L;

    // Has a setter but no getter; with field access JAXB still marshals it.
    protected Message message;
    @XmlAttribute(name = "id")
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

}
