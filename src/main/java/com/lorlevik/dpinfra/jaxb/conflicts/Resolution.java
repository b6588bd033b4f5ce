/*
 * A read-side JAXB bean: a required conflictCode attribute and an optional objectList element,
 * exposed through getters only, so its values arrive through JAXB's field access.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The host's answer to one conflict code, for the objects in its object list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resolution", propOrder = {
    "objectList"
})
public class Resolution implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ObjectList objectList;
    @XmlAttribute(name = "conflictCode", required = true)
    protected String conflictCode;

    public String getConflictCode() {
        return conflictCode;
    }

    // Null when the resolution element has no objectList child.
    public ObjectList getObjectList() {
        return objectList;
    }

}
