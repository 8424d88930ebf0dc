/*
 * Brings a project's registered categories in line with a category list held as a string. It
 * compares that list with the categories the project already has and sends only the differences,
 * as one remove request and one add request. The list must be stored through setCategories before
 * executeSetCategoryList runs. create gets instances from the command factory.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.CategoryUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

public class SetCategoryListCommand implements Command, Param {
    private String categories;

    protected SetCategoryListCommand(){}
    
    public static SetCategoryListCommand create(){
        return CommandFactory.getInstance().createParam(SetCategoryListCommand.class);
    }
    
    
    public Object execute(ResponseHandler responseHandler, Node node)
            throws CommandFailedException, OperationVetoException {
        return this.executeSetCategoryList(responseHandler, node);
    }


    /**
     * Replaces the project's registered categories with the category list.
     *
     * @param responseHandler
     * @param node Can be any node.
     *
     * @throws CommandFailedException the server reports an error.
     *
     * @return The ProjecNode that the category list is set on.
     */
    public ProjectNode executeSetCategoryList(ResponseHandler responseHandler, Node node)
        throws CommandFailedException, OperationVetoException {
        
        // Fails before any server request, so a missing list can never clear the project's
        // categories.
        if (null == this.categories)
            throw new IllegalArgumentException(
                    "The categories/category list is mandatory and must be provided.");
        
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);

        Collection<String> registeredCategories = CommandsNodeAccessor.instance.requests(projectNode).getRegisteredCategories().execute().get();
        Set<String> toRemove = new HashSet<String>();
        // Starts from the wanted list; the loop below takes out each category already registered,
        // so only new ones stay in it.
        Set<String> toAdd = new HashSet<String>(getCategoryList());
        
        // Example: registered {A, B} and wanted {B, C}; B is dropped from toAdd and A goes into
        // toRemove, which leaves toRemove {A} and toAdd {C}. Duplicates in the wanted list
        // collapse in the set.
        for (String registeredCategory : registeredCategories) {
            if (toAdd.contains(registeredCategory)) {
                toAdd.remove(registeredCategory);
            } else {
                toRemove.add(registeredCategory);
            }
        }
        
        // Both requests are sent even when one of the sets is empty, and the removal is always
        // sent before the addition.
        CommandsNodeAccessor.instance.requests(projectNode).removeRegisteredCategories().categories(toRemove).execute();
        CommandsNodeAccessor.instance.requests(projectNode).addRegisteredCategories().categories(toAdd).execute();
        
        return projectNode;
    }

    public List getCategoryList() {
        return CategoryUtil.asList(this.categories);
    }

    /**
     * Only the string form is kept; getCategoryList turns it back into a list each time it is
     * called.
     */
    public void setCategories(List categoryList) {
        this.categories = CategoryUtil.asString(categoryList);
    }
    
    /**
     * {@inheritDoc}
     */
    public Object clone() {
        try {
            // A field-by-field copy is enough because the only state is a single String.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }

    }
}
