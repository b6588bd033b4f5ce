/*
 * Wraps a queue subscription so the adapter can run it: init stores the request context, and
 * process prints a notice and invokes the subscription with that context's task, so init must come
 * first.
 */
package com.lorlevik.dpa.toolkit.adapter.webject;

import com.infoengine.util.IEException;
import com.infoengine.webject.msg.SubscribeQueue;
import com.lorlevik.dpa.toolkit.adapter.core.DPARequestContext;

public class DPASubscribeCustomWebject extends SubscribeQueue
{
	DPARequestContext dPARequestContext = null;

	public DPASubscribeCustomWebject() throws Exception
	{
		super();
	}
	
	public void init(DPARequestContext dPARequestContext)
	{
	
		this.dPARequestContext = dPARequestContext;
	}
	
	public void process()throws IEException
	{
		System.out.println(" Subscribing  the Adapter with the MOM....");
		invoke(dPARequestContext.getTask());
	}
}
