/*
 * Tracks adapter busy state through a single shared instance. lock() counts each process and sets
 * a volatile flag once the count reaches the allowed maximum. unlock() lowers the count and clears
 * the flag, and setAdapterStatus refuses changes while the flag is set.
 */
package com.lorlevik.dpa.toolkit.adapter.core;

import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;
import com.lorlevik.dpa.toolkit.adapter.util.utilResource;

public class DPAdapterServices {

	private String dpAdapterStatus;
	
	/**
	 * Static but reset in the private constructor, which getInstance runs only once.
	 */
	private static int numberOfProcess;
	
	private int maxNoOfProcessAllowed;
	
	private static DPAdapterServices instance;
	
	private static DPAdapterLock adapterLock;
	
	public static final DPALogger logger = DPALogger
			.getLogger(DPAdapterWebject.class);

	private static final String RESOURCE = utilResource.class.getName();
	
	private DPAdapterServices()
	{
		adapterLock = new DPAdapterLock();
		
		maxNoOfProcessAllowed = 1;
		
		numberOfProcess = 0;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DPAdapterServices getInstance()
	{
		if(instance==null)
		{
			instance = new DPAdapterServices();			
		}
		
		return instance;
	}
	
	/**
	 * Sets the adapter status to be shared between different threads
	 * 
	 * @param dpAdapterStatus
	 * @throws DPAException
	 */
	public void setAdapterStatus(String dpAdapterStatus) throws DPAException
	{
		// Not synchronized; it relies on the volatile flag to see the latest lock state.
		if(adapterLock.verify())
			throw new DPAException(RESOURCE, utilResource.ADAPTER_BUSY, null);
		
		this.dpAdapterStatus = dpAdapterStatus;
	}
	
	/**
	 * unlocks the adapter lock
	 * 
	 */
	public synchronized void unlock()
	{
		// The count never drops below zero, and the flag is cleared on every unlock even if the
		// count is still at or above the maximum.
		if(numberOfProcess>0)
			numberOfProcess--;
		adapterLock.unlock();
	}
	
	/**
	 * locks the adapter 
	 * 
	 */
	public synchronized void lock()
	{
		// With the default maximum of 1, the first lock sets the flag. With a maximum of 2, the
		// first call gives a count of 1 with no flag, and the second gives 2 and sets it.
		numberOfProcess++;
		if(numberOfProcess>=maxNoOfProcessAllowed)
			adapterLock.lock();
	}
	
	/**
	 * @return the dpAdapterStatus
	 */
	public String getAdapterStatus() {
		return dpAdapterStatus;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isLock()
	{
		return adapterLock.lock;
	}
	

	/**
	 * @param maxNoOfProcessAllowed the maxNoOfProcessAllowed to set
	 */
	public void setMaxNoOfProcessAllowed(int maxNoOfProcessAllowed) {
		this.maxNoOfProcessAllowed = maxNoOfProcessAllowed;
	}
	
	class DPAdapterLock{
		
		private volatile boolean lock;
		
		private DPAdapterLock()
		{
			lock = false;
		}
		
		public void lock()
		{
			lock = true;
		}
		
		public void unlock()
		{ 
			lock = false;
		}
		
		public boolean verify()
		{
			if(lock)
				return true;
			else
				return false;
		}
	}
}
