/* Stand-in for the client SDK's command parameter object: commands are parameters that can be cloned. */
package net.lorrerel.JXDK.params;

public interface Param extends Cloneable {
    Object clone();
}
