package com.lorlevik.dpa.toolkit.adapter.util;

import com.lorlevik.dpinfra.jaxb.conflicts.Message;
import com.lorlevik.dpinfra.jaxb.conflicts.NonOverrideableConflict;
import com.lorlevik.dpinfra.jaxb.conflicts.OverrideableConflict;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Exception carrying conflicts found during processing. It holds either a list of overrideable
 * conflicts or one non-overrideable conflict, and getMessage() builds its text from them.
 */
public class DPAConflictException 	extends Exception
									implements DPALocalizedMessage, Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final String CLASSNAME = DPAConflictException.class.getName();
	private LocalizableMessage localeMsg = null;
	private List conflictElementsList = null;
	private NonOverrideableConflict nonOverrideableConflict = null;

	@Override
	public String getDPALocalizedMessage() {
		// The bundle text when a bundle and key were given. Otherwise getLocalizedMessage, not
		// overridden here, so Throwable's default applies: it returns getMessage(), which is
		// built from the conflicts.
		if (localeMsg != null)
			return localeMsg.getLocalizedMessage(null);
		return getLocalizedMessage();
	}
	
	/**
	 * The list must hold only OverrideableConflict elements, because getMessage() casts each entry
	 * to that type.
	 */
	public DPAConflictException(List list) {
		conflictElementsList = list;
	}
	
	public DPAConflictException(NonOverrideableConflict conflict) {
		nonOverrideableConflict = conflict;
	}
	
	/**
	 * @param msgBundle				  Bundle containing messages used to 
	 * 						          generate this throwable's message
	 * @param messageKey			  The key for msgBundle entry defining this 
	 * 						          message
	 * @param msgArguments			  Arguments for the message specified by 
	 * 						          messageKey
	 */
	public DPAConflictException(NonOverrideableConflict conflictObject ,
									  	   String msgBundle, 
									       String messageKey, 
									       Object[] msgArguments) {
		nonOverrideableConflict = conflictObject;
		setLocalizedMessage(msgBundle, messageKey, msgArguments);
	}
	
	/**
	 * @param msgBundle				  Bundle containing messages used to 
	 * 						          generate this throwable's message
	 * @param messageKey			  The key for msgBundle entry defining this 
	 * 						          message
	 * @param msgArguments			  Arguments for the message specified by 
	 * 						          messageKey
	 */
	public DPAConflictException(List list,
									  	   String msgBundle, 
									       String messageKey, 
									       Object[] msgArguments) {
		conflictElementsList = list;
		setLocalizedMessage(msgBundle, messageKey, msgArguments);
	}
	
	protected void setLocalizedMessage(String msgBundle, 
	       							   String messageKey, 
	       							   Object[] msgArguments) {  
		
		localeMsg = new LocaleDependentMessage(msgBundle, messageKey, msgArguments);		
	}	
	
	/*
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		String msg = null;
		// A non-empty list takes precedence over the non-overrideable conflict. With neither set,
		// the message is null.
		if(null != conflictElementsList && !conflictElementsList.isEmpty()){
			msg = getOverrideableConflictMsg();
		}else if(null != nonOverrideableConflict){
			msg = getNonOverrideableConflictMsg();
		}
		return msg;
	}
	
	private String getOverrideableConflictMsg(){
		StringBuffer sb = new StringBuffer();
		Iterator iter = conflictElementsList.iterator();
		OverrideableConflict oc = null;
		Message msg = null;
		while(iter.hasNext()){
			// Each conflict must carry a Message, or building the text throws a
			// NullPointerException.
			oc = (OverrideableConflict)iter.next();
			msg = oc.getMessage();
			// Each entry ends with a comma, so two conflicts give "k1-v1,k2-v2,".
			sb.append(msg.getMessageKey()).append(DPAConstants.SEPARATOR).append(msg.getMessageValue()).append(DPAConstants.LINE_SEPARATOR);
		}
		return sb.toString();
	}
	
	private String getNonOverrideableConflictMsg(){
		Message msg = nonOverrideableConflict.getMessage();
		StringBuffer sb = new StringBuffer();
		// Key and value are joined by a comma, not "-". For example: "nckey1,Non overrideable
		// conflict".
		sb.append(msg.getMessageKey()).append(DPAConstants.LINE_SEPARATOR).append(msg.getMessageValue());
		return sb.toString();
	}
	
}
