package net.lorrerel.JXDK.commands.annotations;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

/**
 * Reads the frame annotations (frame locators) of a clip, by id. Thumbnails are not kept by the
 * asset database, so each annotation comes without a thumbnail URL.
 */
public class GetAnnotationsCommand implements Command<Map<UMID, AnnotationInfo>>, Param, Cloneable {

    /** Record property under which the database keeps a clip's frame locators (a list of property maps). */
    public static final String FRAME_LOCATORS = "_FrameLocators";

    private boolean retrieveThumbnails;

    public static GetAnnotationsCommand create() {
        return CommandFactory.getInstance().createParam(GetAnnotationsCommand.class);
    }

    public GetAnnotationsCommand setRetrieveThumbnails(boolean retrieveThumbnails) {
        this.retrieveThumbnails = retrieveThumbnails;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Map<UMID, AnnotationInfo> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        Map<UMID, AnnotationInfo> result = new LinkedHashMap<UMID, AnnotationInfo>();
        Object stored = ((DbNode) node).record().props.get(FRAME_LOCATORS);
        if (stored instanceof List) {
            for (PropertyMap locator : (List<PropertyMap>) stored) {
                FrameAnnotation a = AnnotationUtilities.mapToAnnotation(locator);
                result.put(a.getUid(), new AnnotationInfo(a, null));
            }
        }
        return result;
    }

    @Override
    public GetAnnotationsCommand clone() {
        try {
            return (GetAnnotationsCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
