/*
 * Lists resolution names by running AvGetWGResolutionsCmd with audio included and unfiltered set
 * to false. It keeps only each result's resolution name, in the same order, and returns them as a
 * read-only list.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;

public class AvGetMediaResolutionListCmd extends AvCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(ResponseHandler handler, Node node)
           throws CommandFailedException
    {
        return Collections.unmodifiableList(executeGetMediaResolutionList(handler, node));
    }

    public static AvGetMediaResolutionListCmd create()
    {
        return CommandFactory.getInstance().createParam(AvGetMediaResolutionListCmd.class);
    }

    private List<String> executeGetMediaResolutionList(ResponseHandler handler, Node node) throws CommandFailedException
    {
        AvGetWGResolutionsCmd cmd = AvGetWGResolutionsCmd.create();
        cmd.setIncludeAudio(true);
        cmd.setUnfiltered(false);
        // The handler and node are passed through unchanged, so the inner command works on the
        // same node as this one.
        List<AvGetWGResolutionsCmd.Result> resultList = cmd.execute(handler, node);
        List<String> returnList = new ArrayList<String>(resultList.size());
        for (AvGetWGResolutionsCmd.Result result : resultList)
        {
            // One name is added per result, so any repeated names returned by the inner command
            // are kept.
            returnList.add(result.getResolutionName());
        }
        return returnList;
    }

}
