/* Stand-in for the client SDK's default visitor: every visit method does nothing unless overridden. */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.NodeVisitor;

public class DefaultNodeVisitor implements NodeVisitor {
}
