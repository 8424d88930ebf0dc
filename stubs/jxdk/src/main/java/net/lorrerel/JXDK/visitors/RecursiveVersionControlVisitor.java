/* Stand-in for the client SDK (RecursiveVersionControlVisitor). */
package net.lorrerel.JXDK.visitors;

public class RecursiveVersionControlVisitor {
}
