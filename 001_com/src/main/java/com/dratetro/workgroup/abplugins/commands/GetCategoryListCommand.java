package com.dratetro.workgroup.abplugins.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesResponse;
import net.lorrerel.JXDK.params.Param;

/*!
  \class GetCategoryListCommand
  \brief Gets a list of all registered categories

  <b>Mandatory Inputs:</b><br>
  An object that extends DbNode

  <b>Outputs:</b><br>
  A list of strings
*/
public class GetCategoryListCommand implements Command, Param {
	
	/**
	 * Protected so that instances come from create() through CommandFactory.
	 */
	protected GetCategoryListCommand() { }
	
	/**
	 * Get an instance of GetCategoryListCommand
	 * @return a new instance of GetCategoryListCommand
	 */
  public static GetCategoryListCommand create() {
    return CommandFactory.getInstance().createParam(GetCategoryListCommand.class);
  }
  
  /**
   * Get a list of all registered categories
   */
  public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
    return executeGetCategoryList(responseHandler, node);
  }

  /**
   * Get a list of all registered categories
   * @param responseHandler the requests response handler
   * @param node the host node
   * @return a list of strings containing the registered categories, empty if the node is not a DbNode
   * @throws CommandFailedException if request fails
   */
  @SuppressWarnings("unchecked")
  public List<String> executeGetCategoryList(ResponseHandler responseHandler, Node node) throws CommandFailedException {
		// A node that is not a DbNode yields the shared immutable empty list without any request,
		// so callers must not add to it.
		if (!(node instanceof DbNode))
			return Collections.EMPTY_LIST;
		
		GetRegisteredCategoriesResponse response;
		response = CommandsNodeAccessor.instance.requests(DbNode.class.cast(node)).getRegisteredCategories().execute();

		// Copied into a new ArrayList, so the caller gets a modifiable list that does not depend
		// on the response.
		return new ArrayList<String>(response.get());
  }
  
  /**
   * A shallow copy is enough because the command has no fields.
   */
  public Object clone() {
	    try {
	      return super.clone();
	    } catch (CloneNotSupportedException e) {
	      throw new AssertionError();
	    }
  }
}
