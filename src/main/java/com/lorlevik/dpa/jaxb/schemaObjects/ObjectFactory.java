/*
 * JAXB registry that creates each schema class and wraps an Adapter as the Adapter-webjects
 * element, so an Adapter can be marshalled as a named element.
 */
package com.lorlevik.dpa.jaxb.schemaObjects;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName ADAPTER_WEBJECTS_QNAME = new QName("", "Adapter-webjects");

    public ObjectFactory() {
    }

    public Adapter createAdapter() {
        return new Adapter();
    }

    public Webject createWebject() {
        return new Webject();
    }

    public Version createVersion() {
        return new Version();
    }
    
    public ParamDefinition createParamDefinition() {
    	return new ParamDefinition();
    }
    
    @XmlElementDecl(namespace = "", name = "Adapter-webjects")
    public JAXBElement<Adapter> createAdapterWebjects(Adapter value) {
        // Wraps the given Adapter under the Adapter-webjects name with an empty namespace, reusing
        // the one static QName for every call.
        return new JAXBElement<Adapter>(ADAPTER_WEBJECTS_QNAME, Adapter.class, null, value);
    }

}
