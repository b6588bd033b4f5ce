/*
 * Runnable that, after a counting-loop delay, subscribes the adapter to its dispatcher queue and
 * then to a companion diagnose queue. The queue name and the service name come from
 * DPAConfiguration, and the service name is passed as both direction arguments. If the main
 * subscription fails, run returns without the started message. If the diagnose subscription fails
 * with an IEException or IOException, it only warns and still logs that the adapter started.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.infoengine.util.IEException;
import com.lorlevik.dpa.toolkit.adapter.util.DPACommon;
import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;
import com.lorlevik.dpa.toolkit.adapter.util.LocaleUtilities;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;

import java.io.IOException;

public class DPThread implements Runnable {
	

	/**
	 * A loop iteration count used as a delay, not a time unit.
	 */
	public static final int WAIT_TIME = 100000;
	private static final String RESOURCE = utilResource.class.getName();
	final public static DPALogger logger = DPALogger.getLogger(DPThread.class);
	@Override
	public void run() {

		String direction = null;
		String queueName = null;
		// busy-wait delay before subscribing
		for(int i=0;i<WAIT_TIME;i++) {

		}
		try {

			direction = DPAConfiguration.getConfiguration("com.lorlevik.toolkit.serviceName");
			queueName = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.queueName");
			
			// The main queue uses dispatcher.xml; the debug lines below run only if invoke returns
			// normally.
			DPACommon.getSubscribeTask(queueName, direction, direction,"dispatcher.xml").invoke();
		
			if(logger.isDebugEnabled())
			{
			logger.debug("Diagnose Queuename="+queueName);
			logger.debug("Diagnose direction="+direction);
	
			logger.debug("Queue subscribed successfully.");
			}
		} catch(Exception exc) {
			logger.info("Failed in subscribing");
			exc.printStackTrace();
			return;
		}
		
		try {
			// Example: queue "ADAPTER_Q" gives "ADAPTER_Q_diagnose", subscribed with diagnose.xml.
			String queueDiagnose = queueName+"_diagnose";
			DPACommon.getSubscribeTask(queueDiagnose, direction, direction,"diagnose.xml").invoke();
			if(logger.isDebugEnabled())
			{
			logger.debug("Diagnose Queuename="+queueDiagnose);
			logger.debug("Diagnose direction="+direction);
	
			logger.debug("Diagnose queue subscribed successfully.");
			}
		} catch(IEException ex) {
			logger.warn(LocaleUtilities.localize(RESOURCE,utilResource.WAR_DIAGNOSE_QUEUE_NOT_SUBSCRIBE,null));
			System.out
					.println("WARNING: " + LocaleUtilities.localize(RESOURCE,utilResource.WAR_DIAGNOSE_QUEUE_NOT_SUBSCRIBE,null));
		} catch(IOException ex){
			logger.warn( LocaleUtilities.localize(RESOURCE,utilResource.WAR_DIAGNOSE_QUEUE_NOT_SUBSCRIBE,null));
			System.out.println("WARNING: " + LocaleUtilities.localize(RESOURCE,utilResource.WAR_DIAGNOSE_QUEUE_NOT_SUBSCRIBE,null));
			
		}

		// The started message is filled in with the service name.
		logger.info(LocaleUtilities.localize(RESOURCE,utilResource.INFO_ADAPTER_STARTED,new Object[]{direction}));
	}
}
