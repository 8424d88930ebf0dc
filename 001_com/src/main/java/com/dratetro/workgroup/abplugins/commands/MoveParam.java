/*
 * Supplies the settings a move needs: the destination folder, the policies for reserved items and
 * for names already present, and a factory for the move command.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.params.Param;

public interface MoveParam extends Param {

    public FolderNode getNewParent();

    public OverrideReservedPolicy getOverrideReservedPolicy();

    public MoveSkipExistingPolicy getMoveSkipExistingPolicy();

    public AvMoveCommand createCommand();

}
