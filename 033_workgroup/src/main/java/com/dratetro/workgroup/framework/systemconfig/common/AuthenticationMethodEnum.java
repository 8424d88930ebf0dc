package com.dratetro.workgroup.framework.systemconfig.common;

/**
 * How the workgroup authenticates users.
 */
public enum AuthenticationMethodEnum
{
    INTERNAL,
    INTERPLAYENGINE
}
