/*
 * Demonstration user process that either fails at once or runs ten 100 ms steps, updating progress
 * and stopping early when cancellation is requested. Each instance picks its name at random from a
 * fixed set of phrases; its group and type are constant.
 */
package com.dratetro.central.services.process.sample;

import com.dratetro.central.services.process.ProcessFailedException;
import com.dratetro.central.services.process.ProcessState;
import com.dratetro.central.services.process.UserProcess;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SampleProcess extends UserProcess {
    private static final Logger LOG = Logger.getLogger(SampleProcess.class.getName());

    private static final String[] STRINGS = {
            "Eos et accusamus et iusto odio dignissimos",
            "Ducimus qui blanditiis praesentium voluptatum",
            "Deleniti atque corrupti quos dolores",
            "Molestias excepturi sint occaecati cupiditate",
            "Similique sunt in culpa qui officia deserunt",
            "Nam libero tempore cum soluta",
            "Nobis est eligendi optio cumque nihil",
            "Impedit quo minus id quod maxime",
            "Placeat facere possimus omnis voluptas",
            "Necessitatibus saepe eveniet ut et voluptates"
    };

    private static Random random = new Random();
    /**
     * Picks an index from 0 to STRINGS.length - 1, so any of the ten strings can be chosen.
     */
    private String name = STRINGS[random.nextInt(STRINGS.length)];

    @Override
    public boolean execute() throws ProcessFailedException {
        LOG.info(getId() + "> executing sample process...");

        // The remainder can be -1, 0 or 1, and Math.abs folds -1 into 1, so about half of the runs
        // throw before any step runs.
        if (Math.abs(random.nextInt() % 2) == 0) {
            throw new ProcessFailedException("bow(( process failed!");
        }

        for (int i = 0; i < 10; i++) {
            LOG.info(getId() + "> executing process, iteration " + i);
            wait100ms();
            // Progress goes 0, 10, …, 90; for example, i = 9 gives 9 * 100 / 10 = 90, so the loop
            // never sets 100.
            setProgress(i * 100 / 10);
            // Cancellation is checked only between steps, so it takes effect after at most one 100
            // ms wait, and the method then returns false instead of true.
            if (getState() == ProcessState.CANCELLING)
                return false;
        }

        LOG.info(getId() + "> executing of the sample process is DONE!");
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getGroup() {
        return "Send to Playback";
    }

    private void wait100ms() {
        try {
            //noinspection BusyWait
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interrupt is only logged; Thread.sleep has already cleared the interrupt flag,
            // and the loop carries on to its next step.
            LOG.log(Level.INFO, e.getMessage(), e);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getType() {
        return SampleProcess.class.getName();
    }
}
