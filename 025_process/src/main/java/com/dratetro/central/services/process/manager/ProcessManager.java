/*
 * Lifecycle controls for one process. Each returns whether the request was accepted.
 */
package com.dratetro.central.services.process.manager;

public interface ProcessManager {

	boolean run();
	
	boolean cancel();

	boolean retry();
	
	boolean remove();
}
