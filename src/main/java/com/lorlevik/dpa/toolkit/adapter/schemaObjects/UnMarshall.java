/*
 * Parses an adapter XML definition with JAXB into a map from webject name to its Webject
 * definition, plus a "VERSION" entry holding the adapter version. The JAXB context and
 * unmarshaller for the schema objects package are built once in a static initializer and shared by
 * every call. The getInfo overloads accept a file path or an input stream and return null for null
 * input.
 */
package com.lorlevik.dpa.toolkit.adapter.schemaObjects;

import com.lorlevik.dpa.jaxb.schemaObjects.Adapter;
import com.lorlevik.dpa.jaxb.schemaObjects.Webject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class UnMarshall {

	private static JAXBContext jc = null;
	private static Unmarshaller unmarshaller = null;
	private final static String SCHEMA_OBJECT = "com.lorlevik.dpa.jaxb.schemaObjects";

	static {
		try {
			// If context creation fails, the exception is only printed and unmarshaller stays
			// null.
			jc = JAXBContext.newInstance(SCHEMA_OBJECT);
			unmarshaller = jc.createUnmarshaller();
		} catch (JAXBException jbe) {
			jbe.printStackTrace();
		}

	}

	private static Map<String, Object> unMarshall(Object xmlInfo) throws FileNotFoundException, Exception {
		// Hashtable rejects null keys and values, so a webject with no name or a missing adapter
		// version throws NullPointerException.
		Map<String, Object> xmlResult = new Hashtable<String, Object>();
		if (null != xmlInfo) {
			InputStream is = null;
			JAXBElement<Adapter> element = null;
			Adapter adapter = null;
			File f = null;
			String ipFileName = null;
			try {
				if (xmlInfo instanceof String) {
					ipFileName = (String) xmlInfo;
					f = new File(ipFileName);
					// A missing file only prints a warning; the path is still passed to unmarshal.
					if (!f.exists()) {
						System.out.println("Warning: Unable to locate the file specified" + ipFileName);
					} else if (f.isDirectory()) {
						throw new Exception("The specified file is a directory. Please specify the valid file name");
					}
					// The cast assumes the root element is unmarshalled as a JAXBElement wrapping
					// an Adapter.
					element = (JAXBElement<Adapter>) unmarshaller.unmarshal(f);
				} else if (xmlInfo instanceof InputStream) {
					is = (InputStream) xmlInfo;
					element = (JAXBElement<Adapter>) unmarshaller.unmarshal(is);

				} else {
					// Anything other than a String path or an InputStream is rejected.
					throw new Exception("Incorrect Object passed");
				}
				adapter =  element.getValue();
				List webjInfo = adapter.getWebjectElement();

				Webject webject = null;
				for (int inWebj = 0; inWebj < webjInfo.size(); inWebj++) {
					webject = (Webject) webjInfo.get(inWebj);
					// A duplicate webject name replaces the earlier entry.
					xmlResult.put(webject.getWebjectName(), webject);
				}
				// "VERSION" shares the key space with webject names, so it overwrites a webject of
				// that name.
				xmlResult.put("VERSION", adapter.getAdapterVersion());
			} catch (JAXBException jbe) {
				// JAXB errors are rethrown as a plain Exception carrying the JAXB message text.
				throw new Exception("Unable to unmarshall using JAXB " + jbe);
			}
		}

		// A null argument yields an empty map, though both public overloads return null first.
		return xmlResult;
	}

	public static Map getInfo(String fileName) throws FileNotFoundException, Exception {
		Map retVal = null;
		if (null != fileName) {
			retVal = unMarshall(fileName);
		}
		return retVal;
	}

	public static Map getInfo(InputStream xmlStream) throws FileNotFoundException, Exception {
		Map retVal = null;
		if (null != xmlStream) {
			retVal = unMarshall(xmlStream);
		}
		return retVal;
	}
}
