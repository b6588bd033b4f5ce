package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.object.factory.Task;
import com.infoengine.procunit.IeMultithreadedProcessor;
import com.infoengine.webject.Webject;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;

/**
 * Dispatches each request to the delegate that the factory returns for the request's webject.
 */
public class DPAdapterImpl implements IeMultithreadedProcessor {

	private DPAdapterWebjectDelegateFactory delegateFactory = null;
	private String svcName;
	private LogWriter logWriter;

	public static final DPALogger logger = DPALogger
			.getLogger(DPAdapterImpl.class);

	private static DPAdapterServices adapterServices = DPAdapterServices
			.getInstance();


	public void initialize(String svcName, LogWriter logwr) {
		this.svcName = svcName;
		this.logWriter = logwr;
		// The delegate factory is fetched once per instance.
		if (delegateFactory == null) {
			delegateFactory = DPAdapterWebjectDelegateFactory.getInstance();
		}
	}


	public IeRequest processRequest(Request rqt) {

		Task task = null;
		// The context is local to this call, so requests served at the same time on other
		// threads each keep their own.
		DPARequestContext rqtContext = null;
		try {
			rqtContext = new DPARequestContext(rqt, svcName, logWriter, null);
			long t1 = System.currentTimeMillis();
			Webject delegate = delegateFactory.getDelegate(rqtContext.getWebject());
			// A toolkit webject gets the request's context before it runs.
			if (delegate instanceof DPAdapterWebject)
				((DPAdapterWebject) delegate).init(rqtContext);
			task = delegate.invoke(rqtContext.getTask());
			long t2 = System.currentTimeMillis();

			if (rqtContext.isLogVerbose())
				rqtContext.logWrite("DPAdapterImpl.processRequest: total time to process task: "
						+ ((t2 - t1) / 1000.0) + " sec");
		} catch (Exception e) {
			// Any failure is recorded as an ERROR status group in the context's VDB instead of
			// being thrown; there is no context when building it failed.
			if (rqtContext != null)
				rqtContext.addVdb(Group.newStatusGroup("ERROR", e.toString(),
					1));
		}

		// Returns null whenever no task came back, which includes every caught exception.
		if (null != task) {
			return task.getRequest();
		} else {
			logger.info("Unable to run the task successfully");
		}
		
		return null;
	}


}
