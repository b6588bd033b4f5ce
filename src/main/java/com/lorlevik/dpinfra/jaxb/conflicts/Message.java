/*
 * A plain JAXB bean with no child elements: both fields map to attributes, so a message appears as
 * an empty element carrying key and value.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A message of a conflict or an object: a key and its text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message")
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The Java field names differ from the XML names; the XmlAttribute names, not the field names,
     * decide that the attributes are called key and value.
     */
    @XmlAttribute(name = "key")
    protected String messageKey;
    @XmlAttribute(name = "value")
    protected String messageValue;

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String value) {
        this.messageKey = value;
    }

    public String getMessageValue() {
        return messageValue;
    }

    public void setMessageValue(String value) {
        this.messageValue = value;
    }

}
