package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Any number of overrideable conflicts and at most one non-overrideable conflict.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conflicts", propOrder = {
    "overrideableConflict",
    "nonOverrideableConflict"
})
public class Conflicts implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<OverrideableConflict> overrideableConflict;
    protected NonOverrideableConflict nonOverrideableConflict;

    /**
     * Returns the live list, so items added to it become part of this object.
     */
    public List<OverrideableConflict> getOverrideableConflict() {
        if (overrideableConflict == null) {
            overrideableConflict = new ArrayList<OverrideableConflict>();
        }
        return this.overrideableConflict;
    }

    public NonOverrideableConflict getNonOverrideableConflict() {
        return nonOverrideableConflict;
    }

    public void setNonOverrideableConflict(NonOverrideableConflict value) {
        this.nonOverrideableConflict = value;
    }

}
