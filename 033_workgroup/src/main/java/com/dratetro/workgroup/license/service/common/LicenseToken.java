/*
 * Mutable record of one license grant: it holds the request parameters plus status, flags,
 * expiration and day and count limits, which callers set through accessors. Each new token gets a
 * fresh Uuid. The copy constructor keeps the source's Uuid and shares its params object, so a copy
 * identifies the same grant. Derived checks such as isExpirable, needsReminder and isCountable
 * read the day and count fields.
 */
package com.dratetro.workgroup.license.service.common;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

public class LicenseToken implements ILicenseToken {
	
	private static final String EMPTY_STRING = "";
	private static final long serialVersionUID = 256L;
	private final Uuid m_id;
	private String m_avidServiceID;
	private String m_siteName;
	private final ILicenseParams m_params;
	private boolean m_delete;
	private boolean m_persistent;
	private boolean m_guaranteed;
	private boolean m_granted;
	private LicenseStatus m_status;
	private long m_expiration;
	private int m_days;
	private int m_availableDays;
	private int m_reminderDays;
	private int m_count;
	private int m_availableCount;

	public LicenseToken(ILicenseParams params) {
		// A random Uuid gives each token built from params its own identity, even when two tokens
		// carry equal params.
		m_id = UuidFactory.generate();
		m_avidServiceID = EMPTY_STRING;
		m_siteName = EMPTY_STRING;
		m_params = params;
		m_delete = false;
		m_persistent = false;
		m_guaranteed = false;
		m_granted = false;
		// A new token starts not granted, with status NOT_AVAILABLE and zero days and counts, so
		// it is neither expirable nor countable until those fields are set. m_expiration stays at
		// its default of 0.
		m_status = LicenseStatus.NOT_AVAILABLE;
		m_days = 0;
		m_availableDays = 0;
		m_reminderDays = 0;
		m_count = 0;
		m_availableCount = 0;
	}

	public LicenseToken(LicenseToken token) {
		// Copies every field one by one; the id and params references are shared, not duplicated.
		m_id = token.m_id;
		m_avidServiceID = token.m_avidServiceID;
		m_siteName = token.m_siteName;
		m_params = token.m_params;
		m_delete = token.m_delete;
		m_persistent = token.m_persistent;
		m_guaranteed = token.m_guaranteed;
		m_granted = token.m_granted;
		m_status = token.m_status;
		m_expiration = token.m_expiration;
		m_days = token.m_days;
		m_availableDays = token.m_availableDays;
		m_reminderDays = token.m_reminderDays;
		m_count = token.m_count;
		m_availableCount = token.m_availableCount;
	}

	@Override
	public Uuid getId() {
		return m_id;
	}

	public String getAvidServiceID() {
		return m_avidServiceID;
	}

	public void setAvidServiceID(String avidServiceID) {
		m_avidServiceID = avidServiceID;
	}

	public String getSiteName() {
		return m_siteName;
	}

	public void setSiteName(String siteName) {
		m_siteName = siteName;
	}
	
	public ILicenseParams getLicenseParams() {
		return m_params;
	}

	@Override
	public boolean isDelete() {
		return m_delete;
	}

	@Override
	public void setDelete(boolean delete) {
		m_delete = delete;
	}

	@Override
	public boolean isPersistent() {
		return m_persistent;
	}

	@Override
	public void setPersistent(boolean persistent) {
		m_persistent = persistent;
	}

	@Override
	public boolean isGuaranteed() {
		return m_guaranteed;
	}

	@Override
	public void setGuaranteed(boolean guaranteed) {
		m_guaranteed = guaranteed;
	}

	@Override
	public boolean isGranted() {
		return m_granted;
	}

	@Override
	public void setGranted(boolean granted) {
		m_granted = granted;
	}

	public LicenseStatus getStatus() {
		return m_status;
	}

	public void setStatus(LicenseStatus status) {
		m_status = status;
	}

	@Override
	public long getExpiration() {
		return m_expiration;
	}
	
	@Override
	public void setExpiration(long expiration) {
		m_expiration = expiration;
	}

	@Override
	public boolean isExpirable() {
		// Zero or negative days make the token non-expirable, which also makes needsReminder
		// return false.
		return m_days > 0;
	}

	@Override
	public int getDays() {
		return m_days;
	}
	
	@Override
	public void setDays(int days) {
		m_days = days;
	}

	@Override
	public int getAvailableDays() {
		return m_availableDays;
	}
	
	@Override
	public void setAvailableDays(int availableDays) {
		m_availableDays = availableDays;
	}

	@Override
	public int getReminderDays() {
		return m_reminderDays;
	}
	
	@Override
	public void setReminderDays(int reminderDays) {
		m_reminderDays = reminderDays;
	}

	@Override
	public boolean needsReminder() {
		// Example: days 30, availableDays 5 and reminderDays 7 give true, because 7 >= 5. With
		// days 0 the result is false whatever the other values are.
		return isExpirable() ? (getReminderDays() >= getAvailableDays()) : false;
	}

	@Override
	public boolean isCountable() {
		// A zero or negative count makes isCountable false; availableCount is not consulted.
		return m_count > 0;
	}

	@Override
	public int getCount() {
		return m_count;
	}
	
	@Override
	public void setCount(int count) {
		m_count = count;
	}

	@Override
	public int getAvailableCount() {
		return m_availableCount;
	}
	
	@Override
	public void setAvailableCount(int availableCount) {
		m_availableCount = availableCount;
	}

}
