/* Stand-in for the client SDK's command that reads the frame annotations of a clip. */
package net.lorrerel.JXDK.commands.annotations;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.AnonymousProperties;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.params.Param;

/**
 * Reads the frame annotations (frame locators) of a clip, by id. Thumbnails are not kept by the
 * asset database, so each annotation comes without a thumbnail URL.
 */
public class GetAnnotationsCommand implements Command<Map<UMID, AnnotationInfo>>, Param, Cloneable {

    /** Handle type of the anonymous properties in which the database keeps a clip's frame locators. */
    private static final int FRAME_LOCATORS = 0;

    private boolean retrieveThumbnails;

    public static GetAnnotationsCommand create() {
        return CommandFactory.getInstance().createParam(GetAnnotationsCommand.class);
    }

    public GetAnnotationsCommand setRetrieveThumbnails(boolean retrieveThumbnails) {
        this.retrieveThumbnails = retrieveThumbnails;
        return this;
    }

    public Map<UMID, AnnotationInfo> execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        Map<UMID, AnnotationInfo> result = new LinkedHashMap<UMID, AnnotationInfo>();
        AssetDatabase.Record r = ((DbNode) node).record();
        if (r.kind == AssetDatabase.Kind.LINK && ((DbNode) node).getConnection().store().get(r.target) != null) {
            r = ((DbNode) node).getConnection().store().get(r.target);
        }
        for (String locator : AnonymousProperties.of(r, FRAME_LOCATORS).values()) {
            FrameAnnotation a = annotation(locator);
            result.put(a.getUid(), new AnnotationInfo(a, null));
        }
        return result;
    }

    /** A frame locator as the asset commands keep it (<fl> with one <p n="name">value</p> per field), as an annotation. */
    private static FrameAnnotation annotation(String locator) throws CommandFailedException {
        Map<String, String> p = new HashMap<String, String>();
        try {
            NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(locator)))
                    .getElementsByTagName("p");
            for (int i = 0; i < l.getLength(); i++) {
                p.put(((Element) l.item(i)).getAttribute("n"), l.item(i).getTextContent());
            }
        } catch (Exception e) {
            throw new CommandFailedException(e);
        }
        UMID uid = null;
        try {
            uid = new UMID(p.getOrDefault("UID", ""));
        } catch (IllegalArgumentException e) {
            // none or not a UMID: the annotation gets a new one
        }
        return new FrameAnnotation.Builder(Long.parseLong(p.getOrDefault("FrameNumber", "0")), p.get("Username"))
                .color(AnnotationColor.fromNativeName(p.getOrDefault("Color", "")))
                .track(AnnotationTrack.get(p.getOrDefault("TrackType", ""), p.getOrDefault("Track", "")))
                .comment(p.getOrDefault("Comment", "")).uid(uid).create();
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
