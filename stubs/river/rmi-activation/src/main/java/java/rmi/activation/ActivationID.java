/*
 * Stand-in for java.rmi.activation.ActivationID, which JDK 17 no longer has (RMI activation was removed).
 * Jini/River 2.2.3 (com.sun.jini.jeri.internal.runtime.Util) names this class when it initializes; without it no
 * Jini remote object can be exported. Nothing here activates anything: the class only has to exist.
 * At run time it is added to the java.rmi module:
 *   --patch-module java.rmi=stub-rmi-activation.jar --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED
 */
package java.rmi.activation;

import java.io.Serializable;

public class ActivationID implements Serializable
{
	private static final long serialVersionUID = -4608673054848209235L;
}
