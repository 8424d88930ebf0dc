package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.CategoryUtil;
import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

/**
 * Sets list of categories for a node.
 */
public class SetNodeCategoriesCommand implements Command<Void>, Param {

	/**
	 * Creates new instance. 
	 * @return created instance
	 */
	public static SetNodeCategoriesCommand create() {
		return CommandFactory.getInstance()
				.createParam(SetNodeCategoriesCommand.class);
	}
	
	protected SetNodeCategoriesCommand() { }
	
	@Override
	public Void execute(ResponseHandler responseHandler, Node node) 
		throws CommandFailedException {
		return executeSetNodeCategories(responseHandler, node);
	}

	public Void executeSetNodeCategories(ResponseHandler responseHandler,
			Node node) throws CommandFailedException {
		
		// A link node is resolved to its target, so the target's categories are the ones read and
		// changed.
		final DbNode dbNode = DbNode.class.cast(node instanceof LinkNode ? 
				InterplayUtil.resolveNode(node) : node);

		final Collection<String> nodeCategories = 
			CommandsNodeAccessor.instance.requests(dbNode)
				.getCategories().execute().get();

		// Only the difference is sent. For current {A, B} and wanted {B, C}, A is removed, C is
		// added and B is left alone.
		final Set<String> toRemove = new HashSet<String>();
		final Set<String> toAdd = new HashSet<String>(getCategoryList());

		//  make two lists - one of categories to remove and another one to add	
		for (final String nodeCategory : nodeCategories) {
			if (toAdd.contains(nodeCategory))
				toAdd.remove(nodeCategory);
			else
				toRemove.add(nodeCategory);
		}
		
		// Removals are sent before additions. Both requests are sent even when their sets are
		// empty.
		CommandsNodeAccessor.instance.requests(dbNode)
			.removeCategories().categories(toRemove).execute();

		CommandsNodeAccessor.instance.requests(dbNode)
			.addCategories().categories(toAdd).execute();		
		
		return null;
	}
	
	private String categories;

	/**
	 * Returns list of categories to set on the selected node.
	 * @return sequence of categories
	 */
	public Set<String> getCategoryList() {
		// Returns a fresh set on each call, so callers can change it without affecting the stored
		// string.
		return new HashSet<String>(
				CategoryUtil.asList(categories));
	}

	/**
	 * Sets list of categories to set with current command.
	 * @param categoryList sequence of categories
	 */
	public void setCategories(Collection<String> categoryList) {
		categories = CategoryUtil.asString(categoryList);
	}

	@Override
	public Object clone() {
		// A shallow copy is enough because the only field is an immutable String.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}
}
