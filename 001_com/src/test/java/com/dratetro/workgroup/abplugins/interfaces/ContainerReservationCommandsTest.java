package com.dratetro.workgroup.abplugins.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.common.Instant;

/** Folder reservations: create, enumerate (expiry, reserver), remove; another user's writes refused. */
public class ContainerReservationCommandsTest {
    private final ResponseHandler handler = new ResponseHandler();
    private AvConnection connection;
    private FolderNode incoming;

    @Before
    public void setUp() throws Exception {
        AvFixture.seed();
        login("assistant", "assistant");
    }

    @After
    public void tearDown() {
        connection.logout();
    }

    private void login(String user, String password) throws Exception {
        if (connection != null) {
            connection.logout();
        }
        connection = AvFixture.connect(user, password);
        AvFindNodeByPathCmd byPath = AvFindNodeByPathCmd.create();
        byPath.setPathList(Arrays.asList("Incoming"));
        incoming = (FolderNode) byPath.execute(handler, connection.getProjectNode());
    }

    @SuppressWarnings("unchecked")
    private List<AvEnumContainerReservationCmd.Result> reservations() throws Exception {
        return (List<AvEnumContainerReservationCmd.Result>) AvEnumContainerReservationCmd.create().execute(handler, incoming);
    }

    private void createFolder(String name) throws Exception {
        AvCreateFolderCmd create = AvCreateFolderCmd.create();
        create.setPathList(Arrays.asList("Incoming", name));
        create.execute(handler, connection.getProjectNode());
    }

    @Test
    public void reservationIsCreatedEnumeratedAndRemoved() throws Exception {
        long before = System.currentTimeMillis();
        AvCreateContainerReservationCmd create = AvCreateContainerReservationCmd.create();
        create.setDuration("3600");
        assertEquals(Boolean.TRUE, create.execute(handler, incoming));
        createFolder("Mine");

        login("editor", "secret");
        List<AvEnumContainerReservationCmd.Result> listed = reservations();
        assertEquals(1, listed.size());
        assertEquals("assistant", listed.get(0).getUsername());
        Date expiry = new SimpleDateFormat().parse(listed.get(0).getExpirationDate());
        assertTrue(Math.abs(expiry.getTime() - before - 3600000L) < 120000L);
        try {
            createFolder("Theirs");
            fail("folder created in another user's reserved folder");
        } catch (ServerCommandFailedException expected) {
            assertEquals(2, expected.getErrorCode());
        }
        AvRemoveContainerReservationCmd.create().execute(handler, incoming);
        assertEquals("only the own reservation is removed", 1, reservations().size());

        login("assistant", "assistant");
        AvRemoveContainerReservationCmd.create().execute(handler, incoming);
        assertTrue(reservations().isEmpty());
        login("editor", "secret");
        createFolder("Theirs");
    }

    @Test
    public void expiredReservationsAreNeitherListedNorEnforced() throws Exception {
        AvCreateContainerReservationCmd.create().execute(handler, incoming);
        assertEquals("-1", reservations().get(0).getExpirationDate());
        CreateContainerReservationCommand past = CreateContainerReservationCommand.create(connection.getProjectNode().getCurrentUser());
        past.setExpirationDate(Instant.valueOf(System.currentTimeMillis() - 1000));
        past.execute(handler, incoming);
        assertTrue(reservations().isEmpty());
        login("editor", "secret");
        createFolder("Theirs");
    }
}
