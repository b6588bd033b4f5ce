package com.lorlevik.dpa.jaxb.schemaObjects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One input-param or output-param of a webject. All properties map to attributes, for example
 * &lt;input-param key="INFILE" type="java.io.File" isRequired="true"/&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramDefinition")
public class ParamDefinition {

    @XmlAttribute(name = "key", required = true)
    protected String key;

    /**
     * A type whose upper-cased name holds FILE after its first character, such as java.io.File,
     * marks a parameter whose values are files.
     */
    @XmlAttribute(name = "type")
    protected String type;

    // The flags are Booleans so that an absent attribute stays null; it reads as false.
    @XmlAttribute(name = "isRequired")
    protected Boolean isRequired;

    @XmlAttribute(name = "ismultivalued")
    protected Boolean ismultivalued;

    /**
     * For an output file sent in ASYNC mode, the repository it goes to; absent means the
     * configured windchill.instance.
     */
    @XmlAttribute(name = "direction")
    protected String direction;

    /**
     * Gets the value of the key property.
     * 
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the value of the type property.
     * 
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the value of the isRequired property.
     * 
     * @return
     *     the property value, or false when it is not set
     */
    public boolean isIsRequired() {
        if (isRequired == null) {
            return false;
        }
        return isRequired;
    }

    /**
     * Gets the value of the ismultivalued property.
     * 
     * @return
     *     the property value, or false when it is not set
     */
    public boolean isIsmultivalued() {
        if (ismultivalued == null) {
            return false;
        }
        return ismultivalued;
    }

    /**
     * Gets the value of the direction property.
     * 
     */
    public String getDirection() {
        return direction;
    }

}
