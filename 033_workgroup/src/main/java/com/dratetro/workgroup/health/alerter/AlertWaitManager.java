package com.dratetro.workgroup.health.alerter;

import com.dratetro.workgroup.health.common.IStatusItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * The AlertWaitManager manages the various alerts that are coming from sources.  It is 
 * is in charge of waiting a specified time do see if there are multiple alerts that have
 * come within a certain time period of each other.  If there are, it processes the alert
 * with the greatest value or severity.
 */
class AlertWaitManager 
{
	private static Logger s_logger = Logger.getLogger(AlertWaitManager.class.getPackage().getName());
	
	private int m_nAlertIntervalTime;
	private IStatusItemProcessor m_statusItemProcessor;
	private final Map<String, AlertInfo> m_alertSources = new HashMap<String, AlertInfo>();
	private Timer m_timer;
	private final Object m_objSync = new Object();
	
	/**
	 * C'tor
	 * @param nAlertIntervalTime - The time that the alerter will wait for similar status items to arrive.   If status items with the
	 * same source arive within this time, only the most sever/highest valued item will be forwarded.  if set to zero nothing will be considered
	 * duplicate.
	 * @param statusItemProcessor - The processor to which the alert.  At the end of the given delay, if this alert was the most severe alert that arrived, the 
	 * alert will be processed.  If other (more severe) packets arrive during the delay from the same source, only the more severe alert will be forwarded with the source
	 * information.
	 */
	public AlertWaitManager(int nAlertIntervalTime, IStatusItemProcessor statusItemProcessor)
	{
		// A negative interval is clamped to 0, so every alert is forwarded immediately.
		if(nAlertIntervalTime < 0)
		{
			s_logger.warning("Illegal value assigned to Alert interval [" + nAlertIntervalTime + "]  Disabling AlertWaitManager.");
			nAlertIntervalTime = 0;
		}
		
		m_nAlertIntervalTime = nAlertIntervalTime;
		m_statusItemProcessor = statusItemProcessor;
		
		// A daemon timer does not keep the JVM alive, so alerts still pending at exit are never
		// forwarded. One timer thread runs every AlertTask in turn.
		m_timer = new Timer(true);
		
		s_logger.info("AlertWaitManager created [m_nAlertIntervalTime=" + m_nAlertIntervalTime + ", m_nSatusItemProcessor=" + m_statusItemProcessor + "]");
	}

	/**
	 * Handles the management of the wait.  Will in turn pass the status item off to the status item processor for processing if
	 * this is the first call for the given status item, or if the status item is more sever than the one that is waiting.
	 * @param svcID - The service ID of the service that sent the item.  Can be NULL.
	 * @param info - The Health Source info of the service that sent the item.  This information should be no older the last time
	 * a heart beat was received from the service associated with the status item.
	 * @param item - The status item of concern.
	 */
	public void handleAlert(String svcID, HealthSourceInfo info, IStatusItem item)
	{
		// Only the first alert for a key schedules a task. Later alerts may replace the pending
		// item but do not reschedule, so the window runs from the first alert. With a 5 s
		// interval, alerts at t=0 and t=4 both resolve at t=5; one at t=6 starts a new window.
		boolean bProcessAlert = addAlert(svcID, info, item);
		String strAlertKey = getAlertSourceKey(svcID, item);

		if(bProcessAlert)
		{
			scheduleAlert(strAlertKey);
		}
	}

	/**
	 * Sets the amount of time that the source alerter will wait.   If there are multiple alerts with the same source within the wait time of each other, only
	 * the most severe alert will be forwarded.
	 * @param nAlertIntervalTime - The time in seconds.  If set to 0, any alert that is received will be passed on immediately.  Value must be 0 or greater.
	 * Changes to this value will not be propagated to alerts that are already started.
	 */
	public void setAlertIntervalTime(int nAlertIntervalTime)
	{
		if(nAlertIntervalTime < 0)
		{
			s_logger.warning("Illegal value assigned to Alert interval [" + nAlertIntervalTime + "]  Keeping existing value of " + m_nAlertIntervalTime);
			return;
		}

		// The value is in seconds and applies only to alerts scheduled after the change.
		if(nAlertIntervalTime != m_nAlertIntervalTime)
		{
			int nOldTime = m_nAlertIntervalTime;
			m_nAlertIntervalTime = nAlertIntervalTime;

			s_logger.info("Min wait time changed [old=" + nOldTime + " seconds, new=" + m_nAlertIntervalTime + "seconds, " + "m_statusItemProcessor=" + m_statusItemProcessor + "]");
		}
	}

	private void scheduleAlert(String strAlertItemKey)
	{
		// With a zero interval the alert is forwarded on the caller's thread before handleAlert
		// returns.
		if(m_nAlertIntervalTime == 0)
		{
			processAlert(strAlertItemKey);
		}
		else
		{
			s_logger.fine("Scheduling an alert for " + (1000L * m_nAlertIntervalTime) + " milliseconds.  Alert source KEY = " + strAlertItemKey);
			// Multiplying by a long keeps large second counts from overflowing int.
			m_timer.schedule(new AlertTask(strAlertItemKey), (1000L * m_nAlertIntervalTime));
		}
	}
		
	private String getAlertSourceKey(String svcID, IStatusItem item)
	{
		// A null svcID contributes the text "null" to the key.
		return svcID + item.getName();
	}
	
	private boolean addAlert(String svcID, HealthSourceInfo info, IStatusItem item)
	{
		synchronized(m_objSync)
		{	
			String strAlertSourceKey = getAlertSourceKey(svcID, item);
			s_logger.finest("adding alert [key=" + strAlertSourceKey + "]");
			
			boolean bFirstTime = false;
			
			AlertInfo newAlert = new AlertInfo(svcID, info, item);
			
			// If the alert has been scheduled before see if this is a more severe alert.
			if(m_alertSources.containsKey(strAlertSourceKey))
			{
				AlertInfo pendingAlert = m_alertSources.get(strAlertSourceKey);
				
				s_logger.fine("New status = " + item.getStatus() + ", Pending status = " + pendingAlert.getStatusItem().getStatus());
				
				// A strictly higher status replaces the pending alert; an equal status keeps the
				// earlier one.
				if(item.getStatus() > pendingAlert.getStatusItem().getStatus())
				{
					s_logger.fine("Replacing previously scheduled alert, Key=" + strAlertSourceKey + "  [old=" + pendingAlert.toString() + ", new=" + newAlert.toString() + "]");
					m_alertSources.put(strAlertSourceKey, newAlert);
				}
			}
			else
			{
				m_alertSources.put(strAlertSourceKey, newAlert);
				bFirstTime = true;
			}
			
			// True only when no alert was pending for this key; the caller schedules only then.
			return bFirstTime;
		}
	}
	
	private void processAlert(String strAlertItemKey)
	{
		synchronized(m_objSync)
		{
			s_logger.fine("processing alert " + strAlertItemKey);
			
			AlertInfo alert = m_alertSources.get(strAlertItemKey);
			
			if(alert != null)
			{
				// The processor runs while the lock is held, so addAlert on other threads waits
				// for it. The entry is removed afterwards, and the next alert for this key starts
				// a new window.
				try
				{
					m_statusItemProcessor.processStatusItem(alert.getSvcID(), alert.getHealthSourceInfo(), alert.getStatusItem());
				}
				finally
				{
					m_alertSources.remove(strAlertItemKey);
				}
				
				s_logger.fine("alert removed from table " + strAlertItemKey);
			}
		}
	}
	
	/**
	 * Holds the most severe alert seen so far for one key.
	 */
	private static class AlertInfo
	{
		public AlertInfo(String strSvcID, HealthSourceInfo healthSourceInfo, IStatusItem statusItem)
		{
			m_strSvcID = strSvcID;
			m_healthSourceInfo = healthSourceInfo;
			m_statusItem = statusItem;
		}
		
		/**
		 * Get the Service ID for the given alert
		 * @return The service ID
		 */
		public String getSvcID()
		{
			return m_strSvcID;
		}

		/**
		 * Get the health source information for the given source.  This is intended
		 * to represent the status of the machine running the service.
		 * @return The HeathSourceInfo object
		 */
		public HealthSourceInfo getHealthSourceInfo()
		{
			return m_healthSourceInfo;
		}

		/**
		 * Get the status item associated with the alert
		 * @return The IStatusItem representing the alert.
		 */
		public IStatusItem getStatusItem()
		{
			return m_statusItem;
		}
			
		private String m_strSvcID;
		private HealthSourceInfo m_healthSourceInfo;
		private IStatusItem m_statusItem;
	}
	
	/**
	 * Runs on the timer thread and forwards whatever alert is pending for its key when it fires.
	 */
	private class AlertTask extends TimerTask
	{
		public AlertTask(String strAlertItemKey)
		{
			m_strAlertItemKey = strAlertItemKey;
		}
		
		@Override
		public void run() 
		{			
			s_logger.fine("AlertTask timer fired for " + m_strAlertItemKey);
			try
			{
				processAlert(m_strAlertItemKey);
			}
			catch(RuntimeException e)
			{
				s_logger.warning("Failed to process alert " + m_strAlertItemKey + ": " + e);
			}
		}
		
		private String m_strAlertItemKey;
	}
}
