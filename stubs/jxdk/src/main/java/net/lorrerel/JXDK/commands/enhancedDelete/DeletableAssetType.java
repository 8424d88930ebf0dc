/* Stand-in for the client SDK's enhanced-delete summary model: kinds of assets a delete removes. */
package net.lorrerel.JXDK.commands.enhancedDelete;

public enum DeletableAssetType { Folders, MasterClips, SubClips, Sequences, Groups, Effects, Other }
