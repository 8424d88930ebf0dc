/* Stand-in for the client SDK (GetProxyImageInfoVisitor). */
package net.lorrerel.JXDK.visitors;

public class GetProxyImageInfoVisitor {
}
