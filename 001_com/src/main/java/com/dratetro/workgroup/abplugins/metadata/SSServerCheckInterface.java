/*
 * Declares a single boolean check on a URL string for implementers to define.
 */
package com.dratetro.workgroup.abplugins.metadata;

public interface SSServerCheckInterface {
	boolean IsOnSameSSServer(String url);
}
