/* Stand-in for the client SDK (ServerNodeFactory). */
package net.lorrerel.JXDK;

public class ServerNodeFactory {
}
