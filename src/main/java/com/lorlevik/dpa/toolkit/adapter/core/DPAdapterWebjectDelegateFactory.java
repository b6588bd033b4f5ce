/*
 * Resolves an InfoEngine factory webject to a concrete Webject class and creates an instance of it
 * through reflection. getDelegate asks getTargetObjectClass for the class. That method first looks
 * the webject's name up in WebjectInfo and uses the class name configured there. Otherwise it
 * builds a name under com.infoengine.webject from the lowercased type plus either the webject's
 * class name or its name with hyphens removed. getInstance lazily creates the shared instance and
 * the two static maps.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.webject.Webject;
import com.lorlevik.dpa.toolkit.adapter.schemaObjects.WebjectInfo;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class DPAdapterWebjectDelegateFactory {
	private static DPAdapterWebjectDelegateFactory manager = null;
	private static HashMap webject2classMap = null;
	private static HashMap webject2ObjectMap = null;
	protected StringBuffer scratch = new StringBuffer(50);
	private static final String IE_WEB_PATH = "com.infoengine.webject";
    final public static DPALogger logger = DPALogger.getLogger(DPAdapterWebject.class);
	/**
	 * @return returns the instance
	 */
	public static DPAdapterWebjectDelegateFactory getInstance() {
		if (webject2classMap == null)
			webject2classMap = new HashMap();
		if (webject2ObjectMap == null)
			webject2ObjectMap = new HashMap();
		if (manager == null) {
			manager = new DPAdapterWebjectDelegateFactory();
		}
		return manager;
	}
	
	/**
	 *
	 * @param webject - InfoEngine webject - Webject object
	 * @return - Webject object
	 * @throws Exception
	 */
	public Webject getDelegate(com.infoengine.object.factory.Webject webject) throws Exception{
		Webject webjectInstance = null;
		try {
		Class<?> delegate = getTargetObjectClass(webject);
        if (null != delegate) {

        	if(logger.isInfoEnabled())
        		 logger.info("Target class "+ delegate.getName());
            // newInstance needs an accessible no-argument constructor. If the class is not a
            // com.infoengine.webject.Webject, the cast throws, and the catch below prints the
            // exception and rethrows it.
            webjectInstance =  (Webject)delegate.newInstance();
        }

		} catch(Exception exc) {
			exc.printStackTrace();
			throw exc;
		}
		
		// Stays null when no class could be resolved, so callers must handle a null delegate.
		return webjectInstance;
	}
	
	private Class<?> getTargetObjectClass(com.infoengine.object.factory.Webject webject) throws FileNotFoundException,Exception {

		Class<?> webjectClass = null;
		com.lorlevik.dpa.jaxb.schemaObjects.Webject info = null;
		String className = null;
		
		// WebjectInfo.getInfo checks plugin definitions before core ones, so a plugin entry
		// decides the class for a shared name.
		info = (com.lorlevik.dpa.jaxb.schemaObjects.Webject)WebjectInfo.getInfo(webject.getName());
		
		if (null != info) {
			className = info.getWebjectClassname();
		} else {
			if (null == webject.getClassName()) {
				// Example: type "Group" and name "Query-Objects" give
				// com.infoengine.webject.group.QueryObjects.
				className = IE_WEB_PATH + "."+ webject.getType().toLowerCase() + 
				"." + webject.getName().replaceAll("-", "");
			} else {
				className = IE_WEB_PATH + "."+ webject.getType().toLowerCase() + "." +
				webject.getClassName();
			}
		}
		
		try {
			// A null or empty configured class name gives null rather than an exception.
			if(null == className || className.equals(""))
				return null;
			webjectClass = Class.forName(className);
		}
		catch(ClassNotFoundException e){
			e.printStackTrace();
			return null;
		}
		return webjectClass;
	}
	

}
