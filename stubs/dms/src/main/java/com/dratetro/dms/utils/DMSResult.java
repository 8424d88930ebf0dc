/*
 * Stand-in for the media-services broker API type of the same name (outside code that can't be
 * had): only what the project's callers and the in-memory broker stand-in use.
 */
package com.dratetro.dms.utils;

public enum DMSResult
{
    errNone("No error"),
    errUnknown("Unknown error"),
    errConnectionTimedOut("The connection timed out"),
    errInvalidConnection("Unknown connection"),
    errLoginFailed("Wrong user name or password"),
    errNotFound("No such item"),
    errAlreadyExists("The item already exists"),
    errInvalidState("The job is not in a state that allows this");

    private final String uiString;

    DMSResult(String uiString)
    {
        this.uiString = uiString;
    }

    public String GetUIString()
    {
        return uiString;
    }
}
