package com.lorlevik.dpa.jaxb.schemaObjects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * All properties map to attributes. JAXB does not reject a missing required attribute unless
 * schema validation is enabled, so getMajor and getMinor can still return null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "version")
public class Version {

    @XmlAttribute(name = "major", required = true)
    protected String major;
    
    @XmlAttribute(name = "minor", required = true)
    protected String minor;
    
    /**
     * The optional attributes stay null when absent from the XML and are left out when
     * marshalling.
     */
    @XmlAttribute(name = "servicepack")
    protected String servicepack;
    
    @XmlAttribute(name = "cps")
    protected String cps;
    
    @XmlAttribute(name = "build")
    protected String build;

    /**
     * Gets the value of the major property.
     * 
     */
    public String getMajor() {
        return major;
    }

    /**
     * Sets the value of the major property.
     * 
     */
    public void setMajor(String value) {
        this.major = value;
    }

    /**
     * Gets the value of the minor property.
     * 
     */
    public String getMinor() {
        return minor;
    }

    /**
     * Sets the value of the minor property.
     * 
     */
    public void setMinor(String value) {
        this.minor = value;
    }

    /**
     * Gets the value of the servicepack property.
     * 
     */
    public String getServicepack() {
        return servicepack;
    }

    /**
     * Sets the value of the servicepack property.
     * 
     */
    public void setServicepack(String value) {
        this.servicepack = value;
    }

    /**
     * Gets the value of the cps property.
     * 
     */
    public String getCps() {
        return cps;
    }

    /**
     * Sets the value of the cps property.
     * 
     */
    public void setCps(String value) {
        this.cps = value;
    }

    /**
     * Gets the value of the build property.
     * 
     */
    public String getBuild() {
        return build;
    }

    /**
     * Sets the value of the build property.
     * 
     */
    public void setBuild(String value) {
        this.build = value;
    }

}
