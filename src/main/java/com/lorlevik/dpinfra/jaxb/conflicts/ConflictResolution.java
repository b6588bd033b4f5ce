/*
 * Holds the two halves of the exchange as JAXB-bound fields: with field access and this propOrder,
 * conflicts is written before resolutions, and either element may be absent, which leaves its
 * field null.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the conflict-resolution document: the conflicts an adapter reports and the resolutions
 * the host answers with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "conflicts",
    "resolutions"
})
@XmlRootElement(name = "conflictResolution")
public class ConflictResolution implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Conflicts conflicts;
    protected Resolutions resolutions;

    public Conflicts getConflicts() {
        return conflicts;
    }

    public void setConflicts(Conflicts value) {
        this.conflicts = value;
    }

    // Null unless the document read held a resolutions element; there is no setter, so it can only
    // be filled through JAXB's field access.
    public Resolutions getResolutions() {
        return resolutions;
    }

}
