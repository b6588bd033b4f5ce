package com.lorlevik.dpa.toolkit.adapter.util;

/**
 * <br><b><font color="#800080">Title:</font></b>
 * <br>	<font color="#008000">Interface Name: </font>DPATaskUri
 */
public interface DPATaskUri extends DPAPreferenceKey{

	/**
	 * Default DPA InfoEngine task uri for "Add Content Items" semantic.
	 */
	public static final String ADD_CONTENT_ITEMS_TASK = "AddContentItems.xml";

	/**
	 * Default DPA InfoEngine task uri for acknowledgement.
	 */	
	public static final String ACKNOWLEDGEMENT_TASK = "ack.xml";
	
}
