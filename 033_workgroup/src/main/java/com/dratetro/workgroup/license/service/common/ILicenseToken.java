package com.dratetro.workgroup.license.service.common;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * A license request and the license service's answer to it: grant, status, expiry and count.
 */
public interface ILicenseToken extends Serializable
{
	Uuid getId();

	String getAvidServiceID();

	void setAvidServiceID(String avidServiceID);

	String getSiteName();

	void setSiteName(String siteName);

	ILicenseParams getLicenseParams();

	boolean isDelete();

	void setDelete(boolean delete);

	boolean isPersistent();

	void setPersistent(boolean persistent);

	boolean isGuaranteed();

	void setGuaranteed(boolean guaranteed);

	boolean isGranted();

	void setGranted(boolean granted);

	LicenseStatus getStatus();

	void setStatus(LicenseStatus status);

	long getExpiration();

	void setExpiration(long expiration);

	boolean isExpirable();

	int getDays();

	void setDays(int days);

	int getAvailableDays();

	void setAvailableDays(int availableDays);

	int getReminderDays();

	void setReminderDays(int reminderDays);

	boolean needsReminder();

	boolean isCountable();

	int getCount();

	void setCount(int count);

	int getAvailableCount();

	void setAvailableCount(int availableCount);
}
