/*
 * Stand-in for the host framework's request processor type, written for this project from its
 * callers: SocketAccess creates one and hands it every request of its kind.
 */
package com.infoengine.procunit;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.infoengine.util.IEException;

public interface IeMultithreadedProcessor {

	void initialize(String serviceName, LogWriter logWriter);

	IeRequest processRequest(Request request) throws IEException;
}
