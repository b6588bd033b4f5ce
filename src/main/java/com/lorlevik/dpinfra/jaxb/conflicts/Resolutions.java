package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The resolutions of a conflict-resolution document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resolutions", propOrder = {
    "resolution"
})
public class Resolutions implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<Resolution> resolution;

    /**
     * Returns the live list, so items added to it become part of this object.
     */
    public List<Resolution> getResolution() {
        if (resolution == null) {
            resolution = new ArrayList<Resolution>();
        }
        return this.resolution;
    }

}
