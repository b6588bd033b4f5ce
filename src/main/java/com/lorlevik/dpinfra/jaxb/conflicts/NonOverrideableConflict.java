/*
 * Carries a required conflictCode attribute plus an optional message element followed by an
 * optional object list, in that propOrder. Unlike OverrideableConflict it has no resolution codes
 * or default code, so no choice can be offered with it.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A conflict that ends the step, such as nocinvalidinputs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nonOverrideableConflict", propOrder = {
    "message",
    "objectList"
})
public class NonOverrideableConflict implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Message message;
    protected ObjectList objectList;
    // Has a setter but no getter, so code outside JAXB cannot read the code back from this object.
    @XmlAttribute(name = "conflictCode", required = true)
    protected String conflictCode;

    public void setConflictCode(String value) {
        this.conflictCode = value;
    }

    public ObjectList getObjectList() {
        return objectList;
    }

    public void setObjectList(ObjectList value) {
        this.objectList = value;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

}
