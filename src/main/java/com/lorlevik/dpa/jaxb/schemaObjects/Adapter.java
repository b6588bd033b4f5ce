/*
 * JAXB-bound model of an adapter element, mapping a list of Webject entries and then an
 * adapter-version element, in that order, with JAXB reading and writing the fields directly.
 */
package com.lorlevik.dpa.jaxb.schemaObjects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Adapter", propOrder = {
    "webjectElement",
    "adapterVersion"
})
public class Adapter {
	
	protected List<Webject> webjectElement;
	
	@XmlElement(name = "adapter-version")
	protected Version adapterVersion;
	
	// Creates the list on first call, so it never returns null; there is no setter, so callers add
	// webjects to the returned live list.
	public List<Webject> getWebjectElement() {
		if (webjectElement == null) {
			webjectElement = new ArrayList<Webject>();
		}
		return webjectElement;
	}

	public Version getAdapterVersion() {
		return adapterVersion;
	}

	public void setAdapterVersion(Version value) {
		this.adapterVersion = value;
	}

}
