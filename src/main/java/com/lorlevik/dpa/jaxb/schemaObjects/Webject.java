package com.lorlevik.dpa.jaxb.schemaObjects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Child elements are written in propOrder order: input-param, output-param, version. The remaining
 * fields are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webject", propOrder = {
    "inputParam",
    "outputParam",
    "version"
})
public class Webject {

    // Each repeated input-param element becomes one list entry; there is no wrapper element. This
    // also applies to output-param.
    @XmlElement(name = "input-param")
    protected List<ParamDefinition> inputParam;
    @XmlElement(name = "output-param")
    protected List<ParamDefinition> outputParam;
    // The version element is required by the schema, but without validation it can still be null
    // after unmarshalling.
    @XmlElement(required = true)
    protected Version version;
    @XmlAttribute(name = "webject-name", required = true)
    protected String webjectName;
    @XmlAttribute(name = "webject-classname", required = true)
    protected String webjectClassname;
    // The field is a Boolean so that an absent attribute stays null and is omitted on marshal. It
    // is not written as an explicit false.
    @XmlAttribute(name = "isNative")
    protected Boolean isNative;
    @XmlAttribute(name = "description")
    protected String description;

    /**
     * Gets the value of the inputParam property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the inputParam property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInputParam().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParamDefinition }
     * 
     * 
     */
    public List<ParamDefinition> getInputParam() {
        // A webject with no input-param elements yields an empty list here, not null.
        if (inputParam == null) {
            inputParam = new ArrayList<ParamDefinition>();
        }
        return this.inputParam;
    }

    /**
     * Gets the value of the outputParam property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the outputParam property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOutputParam().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParamDefinition }
     * 
     * 
     */
    public List<ParamDefinition> getOutputParam() {
        // A webject with no output-param elements yields an empty list here, not null.
        if (outputParam == null) {
            outputParam = new ArrayList<ParamDefinition>();
        }
        return this.outputParam;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link Version }
     *     
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link Version }
     *     
     */
    public void setVersion(Version value) {
        this.version = value;
    }

    /**
     * Gets the value of the webjectName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWebjectName() {
        return webjectName;
    }

    /**
     * Sets the value of the webjectName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWebjectName(String value) {
        this.webjectName = value;
    }

    /**
     * Gets the value of the webjectClassname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWebjectClassname() {
        return webjectClassname;
    }

    /**
     * Sets the value of the webjectClassname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWebjectClassname(String value) {
        this.webjectClassname = value;
    }

    /**
     * Gets the value of the isNative property.
     * 
     * @return
     *     the property value, or false when it is not set
     *     
     */
    public boolean isIsNative() {
    	// An unset attribute reads as false. Calling setIsNative(null) also makes this return
    	// false.
    	if (isNative == null) {
    		return false;
    	}
        return isNative;
    }

    /**
     * Sets the value of the isNative property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsNative(Boolean value) {
        this.isNative = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
