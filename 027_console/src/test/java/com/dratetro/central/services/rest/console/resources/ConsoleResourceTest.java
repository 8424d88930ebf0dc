package com.dratetro.central.services.rest.console.resources;

import static org.junit.Assert.assertEquals;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Collections;

import org.junit.Test;

/** The console is for the Administrator role only. */
public class ConsoleResourceTest {

    @Test
    public void plainUserIsRefused() throws Exception {
        UserSession user = new UserSession("s", "s", "user", Collections.singleton("User"), 1);
        assertEquals(401, new ConsoleResource(null).runCommand("ss", user).getStatus());
    }
}
