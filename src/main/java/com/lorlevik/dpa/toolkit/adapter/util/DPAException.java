package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.Serializable;

/**
 * Base checked exception of the adapter toolkit. When built from a bundle and key,
 * getLocalizedMessage returns the bundle text, while getMessage keeps a plain description naming
 * the bundle and key.
 */
public class DPAException extends Exception implements DPALocalizedMessage, Serializable{
	
	
	private static final long serialVersionUID = 1L;
	private static final String RESOURCE = "com.lorlevik.dpinfra.util.utilResource";
	private static final String CLASSNAME = DPAException.class.getName();
	private String errorcode;
	private LocalizableMessage localeMsg = null;
	
	@Override
	public String getDPALocalizedMessage() {
		return getLocalizedMessage();
	}
	
	public DPAException(Throwable cause){
		super(cause);
	}
	
	public DPAException(String message){
		super(message);
	}
	
	public DPAException(Throwable cause, String message) {
		super(message, cause);
	}
	
	public DPAException(String message, String errCode){
		super(message);
		this.errorcode = errCode;
	}
	
	public DPAException(Throwable cause, String message, String errCode) {
		super(message, cause);
		this.errorcode = errCode;
	}
	
	/**
	 * @param cause				   The cause of this throwable
	 * @param msgBundle				  Bundle containing messages used to 
	 * 						          generate this throwable's message
	 * @param messageKey			  The key for msgBundle entry defining this 
	 * 						          message
	 * @param msgArguments			  Arguments for the message specified by 
	 * 						          messageKey
	 */
	
	public DPAException(Throwable cause,
									  	   String msgBundle, 
									       String messageKey, 
									       Object[] msgArguments) {
		// For example, bundle B and key 9 give getMessage() "Message:  Resource bundle/Message key
		// = B/9".
		super("Message:  Resource bundle/Message key = " + msgBundle + "/" + messageKey, cause);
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
	public DPAException(String msgBundle, 
									       String messageKey, 
									       Object[] msgArguments) {
		super("Message:  Resource bundle/Message key = " + msgBundle + "/" + messageKey);
		setLocalizedMessage(msgBundle, messageKey, msgArguments);
	}
	
	
	/**
	 * Null unless one of the two errCode constructors was used.
	 */
	public String getErrorCode(){
		return this.errorcode;
	}

	protected void setLocalizedMessage(String msgBundle, 
	       							   String messageKey, 
	       							   Object[] msgArguments) {  
		
		localeMsg = new LocaleDependentMessage(msgBundle, messageKey, msgArguments);		
	}	
	
	/**
	 * Falls back to the plain message when no bundle and key were given.
	 */
	public String getLocalizedMessage() {
		if (localeMsg == null) {                                            
			return super.getLocalizedMessage();   
		} else {							
	            return localeMsg.getLocalizedMessage(null);		
	    }
	}
}
