/*
 * Declares two callbacks, each given a non-null IServiceRegistrant, for registration and
 * unregistration.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.NonNull;

public interface IRegistrationListener {

    public void registered(@NonNull IServiceRegistrant registrant);

    public void unregistered(@NonNull IServiceRegistrant registrant);
    
}
