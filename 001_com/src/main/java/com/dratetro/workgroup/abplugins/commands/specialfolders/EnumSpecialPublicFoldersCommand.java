/*
 * Lists a folder's special visibility entries, each pairing an object node with the user or group
 * it is granted to. The visitor sends NxNServer_EnumSpecialVisibility through
 * BlockIteratorUtilities, which passes each returned block of output to the BlockHandler. Each
 * block's parallel UserOrGroup and Object lists are paired by index into SpecialAccessRoleInfo
 * objects and appended to one list. After all blocks are handled, that list becomes the command
 * result in unmodifiable form.
 */
package com.dratetro.workgroup.abplugins.commands.specialfolders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

public class EnumSpecialPublicFoldersCommand extends AbstractCommand<List<GetRolesCommand.RoleInfo>> {
  private EnumSpecialPublicFoldersCommand() {}

  public static EnumSpecialPublicFoldersCommand create() {
    return CommandFactory.getInstance().createParam(EnumSpecialPublicFoldersCommand.class);
  }

  /**
   * Runs the command on the given folder and returns the list that the visitor set as its result.
   */
  @SuppressWarnings("unchecked")
  public List<GetRolesCommand.RoleInfo> executeEnumSpecialPublicFolders(ResponseHandler handler, FolderNode node) throws CommandFailedException, OperationVetoException {
	  return execute(handler, node);
  }

  protected AbstractVisitorCommand<List<GetRolesCommand.RoleInfo>> internalCommand() { return new AbstractVisitorCommand<List<GetRolesCommand.RoleInfo>>() {
    public void visitFolder(final FolderNode node) throws CommandFailedException, OperationVetoException {
      ParamList inParams = new ParamList();
      // Gathers entries across every block; it is final so the anonymous block handler can append
      // to it.
      final List<GetRolesCommand.RoleInfo> resultList = new ArrayList<GetRolesCommand.RoleInfo>();
      BlockIteratorUtilities.foreachIterationBlock(getHandler(), node, "NxNServer_EnumSpecialVisibility", inParams, new BlockHandler() {
        public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
          // Count drives the loop below, so both node lists are read at indices 0 to Count-1; a
          // list shorter than Count makes get throw IndexOutOfBoundsException.
          int count = outParams.getInt("Count");
          ParamList paramValues = (ParamList)outParams.get("Specials");
          List<DbNode> userList = paramValues.getAllNodes(node.getConnection(), "UserOrGroup");
          List<DbNode> nodes = paramValues.getAllNodes(node.getConnection(), "Object");
          List<GetRolesCommand.RoleInfo> values = new ArrayList<GetRolesCommand.RoleInfo>(count);
          // Pairs by position: for idx 2, the object is nodes.get(2) and the principal is
          // userList.get(2), cast to UserBaseNode.
          for (int idx=0; idx < count; idx++) {
            GetRolesCommand.RoleInfo info = new SpecialAccessRoleInfo(nodes.get(idx), (UserBaseNode)userList.get(idx));
            values.add(info);
          } 
          resultList.addAll(values);
        } });
      // Set once, after the last block, so callers get the complete list and cannot modify it.
      setResult(Collections.unmodifiableList(resultList));
    } }; }

  /**
   * Role entry for one special-access grant: passes the object node and principal to RoleInfo,
   * with null as the second argument and true as the last.
   */
  public static class SpecialAccessRoleInfo
    extends GetRolesCommand.RoleInfo
  {
    SpecialAccessRoleInfo(DbNode node, UserBaseNode user)
    {
      super(node, null, user, true);
    }
  }
}
