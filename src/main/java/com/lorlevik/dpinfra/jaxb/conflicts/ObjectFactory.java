/*
 * Each create method returns a new, empty instance with every field null; the list fields are made
 * lazily by their getters.
 */
package com.lorlevik.dpinfra.jaxb.conflicts;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the classes of the conflict-resolution document; JAXB finds the package through it.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * ConflictResolution is the only class here with XmlRootElement, so it is the instance to
     * start from when building a document to marshal.
     */
    public ConflictResolution createConflictResolution() {
        return new ConflictResolution();
    }

    public Conflicts createConflicts() {
        return new Conflicts();
    }

    public OverrideableConflict createOverrideableConflict() {
        return new OverrideableConflict();
    }

    public NonOverrideableConflict createNonOverrideableConflict() {
        return new NonOverrideableConflict();
    }

    public ObjectList createObjectList() {
        return new ObjectList();
    }

    public Message createMessage() {
        return new Message();
    }

    public Dpobject createDpobject() {
        return new Dpobject();
    }

}
