/*
 * Combines a required conflictCode attribute, an optional defaultResolutionCode attribute and
 * three child elements written in propOrder: the resolution codes, then the message, then the
 * object list. Both attributes have setters only, so they are read back only through JAXB's field
 * access.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A conflict the user may override with one of its resolution codes, for the objects in its
 * object list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "overrideableConflict", propOrder = {
    "resolutionCodes",
    "message",
    "objectList"
})
public class OverrideableConflict implements Serializable {

    private static final long serialVersionUID = 1L;

    // Each code becomes one repeated resolutionCode element, the singular name set by XmlElement;
    // an empty or null list writes no element.
    @XmlElement(name = "resolutionCode")
    protected List<String> resolutionCodes;
    protected Message message;
    protected ObjectList objectList;
    @XmlAttribute(name = "conflictCode", required = true)
    protected String conflictCode;
    // Optional; a null value leaves the attribute out of the XML, and no code here ties it to the
    // entries of resolutionCodes.
    @XmlAttribute(name = "defaultResolutionCode")
    protected String defaultResolutionCode;

    public void setConflictCode(String value) {
        this.conflictCode = value;
    }

    public void setDefaultResolutionCode(String value) {
        this.defaultResolutionCode = value;
    }

    /**
     * Returns the live list, so items added to it become part of this object.
     */
    public List<String> getResolutionCodes() {
        if (resolutionCodes == null) {
            resolutionCodes = new ArrayList<String>();
        }
        return this.resolutionCodes;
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
