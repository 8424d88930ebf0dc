/*
 * Stand-in for the client SDK's proxy-image visitor: the preview image info of a node as a map (type, URL, size,
 * whether it replaces the native icon); a node with a stored proxy image reports it, other nodes report none.
 */
package net.lorrerel.JXDK.visitors;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

public class GetProxyImageInfoVisitor extends AbstractVisitorCommand<Map<String, Object>> {
    public static final String IMAGE_TYPE_ICON = "icon";
    public static final String IMAGE_TYPE_PROXY = "proxy";

    /** Info of an image the client holds itself. */
    protected Map<String, Object> getLocalImageInfo(URL url, String imageType, boolean overrideNativeIcon) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Type", imageType);
        m.put("URL", url);
        m.put("OverrideNativeIcon", overrideNativeIcon);
        return m;
    }

    @Override
    public void visitDbItem(DbNode node) throws CommandFailedException {
        Object proxy = node.record().props.get("ProxyImage");
        if (proxy != null) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("Type", IMAGE_TYPE_PROXY);
            m.put("URL", proxy);
            setResult(m);
        }
    }

    @Override
    public void visitProject(ProjectNode node) throws CommandFailedException {
        visitDbItem(node);
    }

    @Override
    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException {
        visitDbItem(node);
    }

    @Override
    public void visitAbstractAssetFolder(AbstractAssetFolderNode node) throws CommandFailedException {
        visitDbItem(node);
    }
}
