/*
 * Configures a find command, built from either a regular expression or a Condition, and adds a
 * search type setting. Every factory goes through CommandFactory and turns hidden-item search off.
 * The overridden setters only forward to FindCommand.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.SortOrder;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.common.ToStringHelper;

/**
 * 
 * command that uses the server find engine
 * 
 */
public class IndexedFindCommand extends FindCommand implements Param {

    /**
     * Set to SearchType.DEFAULT by the constructor; the setter accepts any value, null included.
     */
    private SearchType searchType;

    /**
     * Declared to return FindCommand, but it always returns the IndexedFindCommand built by
     * createIndexedFind.
     */
    public static FindCommand create(String regExp) throws CommandFailedException {
        return createIndexedFind(regExp);
    }

    public static IndexedFindCommand createIndexedFind(String regExp) throws CommandFailedException {
        IndexedFindCommand param = CommandFactory.getInstance().createParam(IndexedFindCommand.class);
        param.setRegularExpression(regExp);
        // Hidden search is turned off again after the expression is set, as the Condition factory
        // also does.
        param.setSearchHidden(false);
        return param;
    }

    public static IndexedFindCommand create(Condition condition) {
        IndexedFindCommand param = CommandFactory.getInstance().createParam(IndexedFindCommand.class);
        param.setCondition(condition);
        param.setSearchHidden(false);
        return param;
    }

    protected IndexedFindCommand() {
        // Passes three flags and SortOrder.NO_ORDER to FindCommand, so results are unsorted unless
        // setSortOrder is called.
        super(false, true, false, SortOrder.NO_ORDER);
        setSearchHidden(false);
        setSearchType(SearchType.DEFAULT);
    }

    public SearchType getSearchType() {
        return this.searchType;
    }

    @Override
    public void setMatchInherited(boolean matchInherited) {
        super.setMatchInherited(matchInherited);
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    @Override
    public void setSearchVersions(boolean searchVersions) {
        super.setSearchVersions(searchVersions);
    }

    @Override
    public void setSortOrder(SortOrder sortOrder) {
        super.setSortOrder(sortOrder);
    }

    @Override
    public void setSearchHidden(boolean searchHidden) {
        super.setSearchHidden(searchHidden);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
