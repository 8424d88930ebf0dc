/* Stand-in for the client SDK (ServerNode). */
package net.lorrerel.JXDK;

public class ServerNode {
}
