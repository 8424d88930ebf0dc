package com.dratetro.workgroup.abplugins.interfaces;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.CheckInCheckOutTest;
import com.dratetro.workgroup.abplugins.commands.GetClipResolutionsCommand;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.commands.SetSettingsCommand;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/** Enabled resolutions of a project (settings and resolution objects) and the resolutions a clip's media is in. */
public class ResolutionCommandsTest extends AvFixture {
    @Override
    protected void addRecords() {
        for (String r : Arrays.asList("HD 145", "PCM")) {
            store.add(store.propertiesFolder, "com.dratetro.workgroup.ResolutionList." + r, AssetDatabase.Kind.PROPERTY);
        }
    }

    @SuppressWarnings("unchecked")
    private Set<String> enabled() throws Exception {
        return AvGetEnabledResolutionsCommand.create().execute(handler, project);
    }

    private void set(String enabled, boolean automatically) throws Exception {
        Map<PropertyKey, Object> settings = new HashMap<PropertyKey, Object>();
        settings.put(AvPropertyKeys.ENABLED_RESOLUTIONS, enabled);
        settings.put(AvPropertyKeys.SETTING_NEW_RESOLUTIONS_AUTOMATICALLY, automatically);
        SetSettingsCommand.create(settings).execute(handler, project);
    }

    @Test
    public void enabledResolutionsFollowTheSettings() throws Exception {
        assertEquals("no setting: the resolution objects", set("HD 145", "PCM"), enabled());
        set("SD 50|HD 220", false);
        assertEquals(set("SD 50", "HD 220"), enabled());
        set("SD 50|HD 220", true);
        assertEquals("new ones added automatically", set("SD 50", "HD 220", "HD 145", "PCM"), enabled());
    }

    @Test
    public void workgroupResolutionsAreTheEnabledOnesOfTheResolutionTable() throws Exception {
        AvGetWGResolutionsCmd wg = AvGetWGResolutionsCmd.create();
        List<String> names = new ArrayList<String>();
        for (AvGetWGResolutionsCmd.Result r : wg.execute(handler, project)) {
            names.add(r.getResolutionName() + "=" + r.getVID());
        }
        assertEquals(Arrays.asList("HD 145=1237"), names);
        assertEquals(Arrays.asList("HD 145", "PCM"), AvGetMediaResolutionListCmd.create().execute(handler, project));
        wg.setUnfiltered(true);
        assertEquals(4, wg.execute(handler, project).size());
    }

    @Test
    public void clipResolutionsAreTheFormatsOfItsMedia() throws Exception {
        AssetDatabase.Record clip = store.byPath("/Incoming/Clip A");
        for (String[] f : new String[][] { { "V1 DV25", "DV25", "0" }, { "A1 PCM", "PCM", "0" }, { "V1 H264", "H264", "1" } }) {
            AssetDatabase.Record mob = store.add(store.byPath("/Incoming"), f[0], AssetDatabase.Kind.ASSET);
            mob.props.put("MimeType", InterplayMimeType.FILEMOB.toString());
            mob.props.put("format", f[1]);
            mob.props.put("EssenceIsOffline", f[2]);
            @SuppressWarnings("unchecked")
            java.util.List<Dependency> deps = (java.util.List<Dependency>) clip.props.get("Dependencies");
            if (deps == null) {
                deps = new java.util.ArrayList<Dependency>();
                clip.props.put("Dependencies", deps);
            }
            deps.add(new Dependency(new ObjectMoniker(project.getConnection().node(new Handle(mob.id))),
                    "Physical_Mob_Dependency", DependencyType.TYPE_FORWARD_LINK));
        }
        DbNode node = project.getConnection().node(new Handle(clip.id));
        assertEquals("offline media counts too", Arrays.asList("DV25", "PCM", "H264"),
                new GetClipResolutionsCommand().executeGetClipResolutions(handler, node));
    }

    @Test
    public void aSecondClipGetsOnlyItsOwnResolutions() throws Exception {
        CheckInCheckOutTest.checkIn(project, "/Incoming", CheckInCheckOutTest.bin());
        GetClipResolutionsCommand cmd = new GetClipResolutionsCommand();
        assertEquals(Arrays.asList("HD 145"), cmd.executeGetClipResolutions(handler, clip("1.100.2")));
        assertEquals(Arrays.asList("PCM"), cmd.executeGetClipResolutions(handler, clip("1.100.3")));
    }

    private static Set<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }
}
