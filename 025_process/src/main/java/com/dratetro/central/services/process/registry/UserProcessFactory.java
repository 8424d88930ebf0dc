/*
 * Declares how a user process is built from a registered class name for a given user, with
 * ClassNotFoundException for names it cannot resolve.
 */
package com.dratetro.central.services.process.registry;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.process.UserProcess;

import javax.annotation.Nonnull;

public interface UserProcessFactory {

    @Nonnull
    UserProcess createProcess(@Nonnull String className, @Nonnull UserInfo userInfo)
            throws ClassNotFoundException;
}
