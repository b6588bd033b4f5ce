package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.Serializable;
import java.util.List;

/**
 * Conflicts the user may override. getMessage formats the list as key-value pairs joined by
 * commas. Because this extends DPAConflictException, catch it first to tell the two apart.
 */
public class DPAOverrideableConflictException extends DPAConflictException implements Serializable{

	private static final long serialVersionUID = 1L;
	private static final String RESOURCE = "com.lorlevik.dpinfra.util.utilResource";
	private static final String CLASSNAME = DPAOverrideableConflictException.class.getName();
	
    public DPAOverrideableConflictException(List list) {
    	super(list);
    }
    
	/**
	 * @param msgBundle				  Bundle containing messages used to 
	 * 						          generate this throwable's message
	 * @param messageKey			  The key for msgBundle entry defining this 
	 * 						          message
	 * @param msgArguments			  Arguments for the message specified by 
	 * 						          messageKey
	 */
	public DPAOverrideableConflictException(List list,
									  	   String msgBundle, 
									       String messageKey, 
									       Object[] msgArguments) {
		super(list, msgBundle, messageKey, msgArguments);
	}
	
}
