/* Stand-in for the client SDK (CreateItemVisitor). */
package net.lorrerel.JXDK.visitors;

public class CreateItemVisitor {
}
