/*
 * Stand-in for the host framework's group type, written for this project from its callers; the
 * groups themselves are com.infoengine.object.factory.Group.
 */
package com.infoengine.object;

public interface IeGroup {

	String getName();
}
