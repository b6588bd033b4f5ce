/*
 * Gives exceptions one call returning their user-facing, localized message.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

public interface DPALocalizedMessage {

	public abstract String getDPALocalizedMessage();

}
