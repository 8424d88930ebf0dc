/*
 * Stand-in for the class of the same name of a patched Jini/River build that no published jar holds.
 * Own code, written from its one caller (033_workgroup RemotingSetup): it keeps the factory that makes the
 * datagram sockets on which UDP remote events are received.
 */
package net.jini.lookup;

public final class UDPEventReceiver {

	private static volatile DatagramSocketFactory s_socketFactory;

	private UDPEventReceiver() {
	}

	/** Sets the factory for the receiving sockets; null restores plain sockets. */
	public static void setSocketFactory(final DatagramSocketFactory factory) {
		s_socketFactory = factory;
	}

}
