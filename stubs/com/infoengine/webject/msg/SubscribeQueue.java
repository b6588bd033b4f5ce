/*
 * Stand-in for the host's subscribe webject, written for this project: no message server is
 * rebuilt; the subscription, with the webject's parameters, is written to the log.
 */
package com.infoengine.webject.msg;

import com.infoengine.log.LogWriter;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.infoengine.util.IEException;

import java.util.Enumeration;

public class SubscribeQueue extends com.infoengine.webject.Webject {

	public SubscribeQueue() {
	}

	@Override
	public Task invoke(Task task) throws IEException {
		Webject webject = task.getWebject();
		StringBuilder sb = new StringBuilder("SubscribeQueue: subscribed " + webject.getName() + " with");
		for (Enumeration names = webject.getParamNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			sb.append(' ').append(name).append('=').append(webject.paramValue(name));
		}
		LogWriter.log.println("info", sb.toString());
		return task;
	}
}
