/*
 * Provides the sample process: it reports SampleProcess as its class and returns a new instance,
 * with its own random name, on each call.
 */
package com.dratetro.central.services.process.sample;

import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.ProcessProvider;

public class SampleProcessProvider implements ProcessProvider {

    @Override
    public Class<? extends AbstractProcess> getProcessClass() {
        return SampleProcess.class;
    }

    @Override
    public AbstractProcess createInstance() {
        return new SampleProcess();
    }
}
