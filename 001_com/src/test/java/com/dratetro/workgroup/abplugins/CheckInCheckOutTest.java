package com.dratetro.workgroup.abplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.interfaces.AvCheckinOnlineDbCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.metadata.XMLMobParsingHelper;
import com.dratetro.workgroup.abplugins.metadata.mob;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.AnonymousProperties;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public class CheckInCheckOutTest extends AvFixture {
    /** The test bin copied to a temporary folder, its sequence naming the copy as its editor file. */
    public static String bin() throws Exception {
        File dir = Files.createTempDirectory("bin").toFile();
        File f = new File(dir, "bin.xml");
        String xml = new String(Files.readAllBytes(Paths.get(CheckInCheckOutTest.class.getResource("bin.xml").toURI())), "UTF-8");
        Files.write(f.toPath(), xml.replace("tag=\"s\"", "tag=\"s\" fn=\"" + f.getPath() + "\"").getBytes("UTF-8"));
        return f.getPath();
    }

    public static LinkNode checkIn(ProjectNode project, String folder, String file) throws Exception {
        AvCheckinOnlineDbCmd cmd = CommandFactory.getInstance().createParam(AvCheckinOnlineDbCmd.class);
        cmd.setBinaryFile(file);
        return (LinkNode) cmd.execute(new ResponseHandler(), JXDKUtilities.findNode(project, folder));
    }

    public static List<mob> checkOut(ProjectNode project, String mobId) throws Exception {
        File out = File.createTempFile("checkout", ".xml");
        AvCheckoutCmd co = AvCheckoutCmd.create();
        co.setId(mobId);
        co.setOutputFile(out.getPath());
        co.execute(new ResponseHandler(), project);
        return new XMLMobParsingHelper(project, null, null).parse(out.getPath());
    }

    private List<String> uses(String mobId, String usage) throws Exception {
        return MobCommands.uses(project.getConnection(), MobCommands.mob(store, mobId, false), usage);
    }

    @Test
    public void checkInStoresClipsLinksAndLocators() throws Exception {
        LinkNode seq = checkIn(project, "/Incoming", bin());
        assertEquals("Cut", seq.getDisplayName());
        assertEquals(id("1.100.1"), seq.getTarget().getName());
        AssetDatabase.Record incoming = store.byPath("/Incoming");
        for (String clip : new String[] { "1.100.1", "1.100.2", "1.100.3" }) {
            AssetDatabase.Record m = MobCommands.mob(store, id(clip), false);
            assertEquals(1, MobCommands.links(store, m).size());
            assertEquals(incoming.id, MobCommands.links(store, m).get(0).parent);
        }
        assertEquals(Arrays.asList(id("1.100.2"), id("1.100.3")), uses(id("1.100.1"), MobCommands.ABSTRACT));
        assertEquals(Arrays.asList(id("1.200.1")), uses(id("1.100.2"), MobCommands.PHYSICAL));
        AssetDatabase.Record file = MobCommands.mob(store, id("1.200.1"), false);
        assertEquals("//isis/ws1/media/a.mxf", file.props.get("locator"));
        assertEquals("HD 145", file.props.get("format"));
        AssetDatabase.Record clip = MobCommands.mob(store, id("1.100.2"), false);
        assertEquals("Interview", clip.props.get("DisplayName"));
        assertEquals(1, AnonymousProperties.of(clip, 0).size());
        assertTrue(AnonymousProperties.of(clip, 0).values().iterator().next().contains("look here"));
    }

    @Test
    public void checkInAddsItsFormatsToTheProjectResolutionList() throws Exception {
        project.properties().set(AvPropertyKeys.RESOLUTIONLIST, "LPCM|");
        checkIn(project, "/Incoming", bin());
        assertEquals("LPCM|HD 145|PCM|", project.properties().getString(AvPropertyKeys.RESOLUTIONLIST, null));
    }

    @Test
    public void checkOutWritesTheSameClips() throws Exception {
        checkIn(project, "/Incoming", bin());
        List<mob> mobs = checkOut(project, id("1.100.1"));
        List<String> ids = new ArrayList<String>();
        for (mob m : mobs) {
            ids.add(m.getID().toAAFIDString());
        }
        assertEquals(Arrays.asList(id("1.100.1"), id("1.100.2"), id("1.100.3")), ids);
        assertEquals(Arrays.asList(mobs.get(1), mobs.get(2)), mobs.get(0).getDependencyList());
        List<mob> clip = checkOut(project, id("1.100.3"));
        assertEquals(1, clip.size());
        assertEquals("Broll", clip.get(0).getAttribute('U', "name"));
        assertEquals(1, clip.get(0).getLocatorListSize());
    }

    @Test
    public void checkOutByMonikerWithEmptyIdAndFileWritesIntoTheDirectory() throws Exception {
        LinkNode seq = checkIn(project, "/Incoming", bin());
        File dir = Files.createTempDirectory("co").toFile();
        AvCheckoutCmd co = AvCheckoutCmd.create();
        co.setId("");
        co.setMoniker(new ObjectMoniker(seq.getTarget()).toString());
        co.setOutputDir(dir.getPath());
        co.setOutputFile("");
        co.execute(handler, project);
        assertEquals(1, dir.list().length);
    }

    @Test
    public void checkInAgainUpdatesInsteadOfDuplicating() throws Exception {
        String bin = bin();
        checkIn(project, "/Incoming", bin);
        int records = store.all().size();
        checkIn(project, "/Incoming", bin);
        assertEquals(records, store.all().size());
    }

    /** Replaces text in the test bin at path. */
    private static void edit(String bin, String from, String to) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(bin)), "UTF-8");
        Files.write(Paths.get(bin), xml.replace(from, to).getBytes("UTF-8"));
    }

    @Test
    public void twoEqualLocatorsAreBothKeptOnTheNextCheckIn() throws Exception {
        String bin = bin();
        checkIn(project, "/Incoming", bin);
        String cue = "<attr name=\"cue\" type=\"L\" color=\"red\" frame=\"12\" user=\"editor\">look here</attr>";
        edit(bin, cue, cue + cue);
        checkIn(project, "/Incoming", bin);
        assertEquals(2, AnonymousProperties.of(MobCommands.mob(store, id("1.100.2"), false), 0).size());
    }

    @Test
    public void aClipWithAnOfflineSoundFormatIsNotOnline() throws Exception {
        String bin = bin();
        File wav = File.createTempFile("sound", ".wav");
        edit(bin, "b.mxf</locr>", "b.mxf</locr><locr id=\"1.200.3\" mediatype=\"A2\" format=\"WAVE\" resolutionUID=\"-4\" size=\"500\">"
                + wav.getPath() + "</locr>");
        checkIn(project, "/Incoming", bin);
        assertEquals("partial", MobCommands.mob(store, id("1.100.3"), false).props.get("NXN_Workgroup_Status"));
    }

    private List<String> walk(String from, boolean reverse) throws Exception {
        final List<String> seen = new ArrayList<String>();
        InterplayUtil.walkMobChain(clip(from), null, new Command<Void>() {
            public Void execute(ResponseHandler h, Node n) throws CommandFailedException {
                seen.add(n.getName());
                return null;
            }
        }, reverse);
        return seen;
    }

    @Test
    public void mobChainIsWalkedBothWays() throws Exception {
        checkIn(project, "/Incoming", bin());
        assertEquals(Arrays.asList(id("1.100.2"), id("1.200.1"), id("1.100.3"), id("1.200.2")), walk("1.100.1", false));
        assertEquals(Arrays.asList(id("1.100.2"), id("1.100.1")), walk("1.200.1", true));
    }
}
