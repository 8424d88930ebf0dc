/* Stand-in for the client SDK (DefaultNodeVisitor). */
package net.lorrerel.JXDK.visitors;

public class DefaultNodeVisitor {
}
