package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The objects a conflict or a resolution is about.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectList", propOrder = {
    "dpobject"
})
public class ObjectList implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<Dpobject> dpobject;

    /**
     * Returns the live list, so items added to it become part of this object.
     */
    public List<Dpobject> getDpobject() {
        if (dpobject == null) {
            dpobject = new ArrayList<Dpobject>();
        }
        return this.dpobject;
    }

}
