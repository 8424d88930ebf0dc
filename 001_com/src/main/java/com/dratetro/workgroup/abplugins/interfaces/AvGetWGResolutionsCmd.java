package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.ToStringHelper;

/**
 * This command allows to retrieve all the resolution names and VCIDs of a workgroup. If the 'unfiltered' flag is set, all the workgroup resolutions
 * are returned, regardless user settings. If the 'includeAudio' flag is set, audio resolutions are returned as well. Otherwise, only video
 * resolutions are returned.
 * 
 * Output is a {@link List} of {@link Result} instances
 * 
 */
public class AvGetWGResolutionsCmd extends AvCommand<List<AvGetWGResolutionsCmd.Result>> {
    /**
     * The class encapsulating the name and the VCID of a certain resolution
     */
    public static class Result {
        private String resolutionName;
        private String vid;

        protected Result(String resolutionName, String vid) {
            this.resolutionName = resolutionName;
            this.vid = vid;
        }

        public String getResolutionName() {
            return resolutionName;
        }

        /**
         * The VCID as a decimal string, not as a number.
         */
        public String getVID() {
            return vid;
        }

        @Override
        public String toString() {
            return new ToStringHelper(this).append("resolutionName(", resolutionName).append("vid", vid).toString();
        }
    }

    private boolean unfiltered;
    private boolean includeAudio;

    public boolean isUnfiltered() {
        return unfiltered;
    }

    public void setUnfiltered(boolean unfiltered) {
        this.unfiltered = unfiltered;
    }

    public boolean isIncludeAudio() {
        return includeAudio;
    }

    public void setIncludeAudio(boolean includeAudio) {
        this.includeAudio = includeAudio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dratetro.workgroup.abplugins.interfaces.AvCommand#execute(net.lorrerel.JXDK.ResponseHandler,
     * net.lorrerel.JXDK.Node)
     */
    @Override
    public List<Result> execute(ResponseHandler handler, Node node) throws CommandFailedException {
        // Callers get a read-only view and cannot add or remove entries.
        return Collections.unmodifiableList(executeGetWGResolutions(handler, node));
    }

    public AvGetWGResolutionsCmd() {
    }

    public static AvGetWGResolutionsCmd create() {
        // Both flags default to false, so a fresh command returns only video resolutions enabled
        // for the project.
        AvGetWGResolutionsCmd param = CommandFactory.getInstance().createParam(AvGetWGResolutionsCmd.class);
        param.setUnfiltered(false);
        param.setIncludeAudio(false);
        return param;
    }

    private List<Result> executeGetWGResolutions(ResponseHandler handler, Node node) throws CommandFailedException {
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        // The two flags select one of four lookups. includeAudio chooses all resolutions over
        // video only. unfiltered chooses the full list over the project's enabled set.
        List<Resolution> resolutionLookup = isIncludeAudio() ? getAllResolutions(projectNode) : getVideoResolutions(projectNode);
        // The output keeps the lookup's order, one Result per resolution.
        List<Result> list = new ArrayList<AvGetWGResolutionsCmd.Result>(resolutionLookup.size());
        for (Resolution element : resolutionLookup) {
            // The int VCID becomes its decimal text, for example 1234 becomes "1234".
            Result result = new Result(element.getDisplayName(), Integer.toString(element.getVCID()));
            list.add(result);
        }
        return list;
    }

    private List<Resolution> getAllResolutions(ProjectNode projectNode) throws CommandFailedException {
        return isUnfiltered() ? Resolutions.all() : Resolutions.enabled(projectNode);
    }

    private List<Resolution> getVideoResolutions(ProjectNode projectNode) throws CommandFailedException {
        return isUnfiltered() ? Resolutions.video() : Resolutions.enabledVideo(projectNode);
    }
}
