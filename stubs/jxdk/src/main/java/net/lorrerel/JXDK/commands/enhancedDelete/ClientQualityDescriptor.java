/* Stand-in for the client SDK (ClientQualityDescriptor). */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class ClientQualityDescriptor {
}
