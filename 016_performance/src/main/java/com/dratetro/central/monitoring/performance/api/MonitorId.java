/*
 * Identifies a monitor by domain and name, plus a mutable branch id that groups the monitors of
 * one nested run. The branch id starts null when the two-argument constructor is used.
 */
package com.dratetro.central.monitoring.performance.api;

public class MonitorId {
	
	private final String domain;
	private final String name;
	private String branchId;
	
	public MonitorId(String domain, String name) {
		this(domain, name, null);
	}
	public MonitorId(String domain, String name, String branchId) {
		super();
		this.domain = domain;
		this.name = name;
		this.branchId = branchId;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public String getName() {
		return name;
	}
	
	public String getBranchId() {
		return branchId;
	}
	
	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}
}
