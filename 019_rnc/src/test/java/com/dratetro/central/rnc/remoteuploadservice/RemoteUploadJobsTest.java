package com.dratetro.central.rnc.remoteuploadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.ProcessFailedException;
import com.dratetro.central.services.process.ProcessService;
import com.dratetro.central.services.process.UserProcess;
import com.dratetro.stub.uploadservice.RemoteUploadService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job-state mapping and failure handling of the remote upload processes, against the local upload service. */
public class RemoteUploadJobsTest {

    private final List<UserProcess> submitted = new CopyOnWriteArrayList<UserProcess>();
    private final UserInfo user = new UserInfo(new UserSession("s1", "u1", "alice", Collections.singleton("User"), 1), Locale.ENGLISH);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RemoteUploadService service;
    private RemoteUploadProcessHandlerImpl handler;

    @Before
    public void setUp() throws Exception {
        RemoteUploadProcessHandlerImpl.JOB_REFRESH_RATE = 20;
        service = new RemoteUploadService(0, 0, 50);
        handler = new RemoteUploadProcessHandlerImpl();
        handler.setProcessService(new ProcessService() {
            public String submitUserProcess(UserProcess p, String parentId) {
                submitted.add(p);
                return p.getId();
            }

            public void submitUserProcess(UserProcess p) {
                submitUserProcess(p, null);
            }
        });
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        service.stop();
    }

    /** Starts a process for a new job and runs its execute in the background, until it has read the job once. */
    private Future<Boolean> start(RemoteUploadService.Job job) throws InterruptedException {
        assertEquals("ok", handler.startProcess(user, service.statusURI(job.id), service.detailURI(job.id)));
        AbstractProcess p = submitted.get(submitted.size() - 1);
        assertEquals(job.clipName, p.getName().substring(0, job.clipName.length()));
        Future<Boolean> run = executor.submit(p::execute);
        while (p.getProgress() < 0) {
            Thread.sleep(5);
        }
        return run;
    }

    private static Throwable failure(Future<Boolean> run) throws InterruptedException {
        try {
            run.get();
            return null;
        } catch (java.util.concurrent.ExecutionException e) {
            return e.getCause();
        }
    }

    @Test
    public void aCompletedJobCompletesItsProcessAndACancelledOneCancelsIt() throws Exception {
        RemoteUploadService.Job done = service.addJob("g", "clip-a");
        Future<Boolean> run = start(done);
        assertEquals("a job and its group", 2, submitted.size());
        done.state = "completed";
        assertTrue(run.get());

        RemoteUploadService.Job cancelled = service.addJob("g", "clip-b");
        run = start(cancelled);
        cancelled.state = "cancelled";
        assertFalse(run.get());
    }

    @Test
    public void anErrorStateOrAStoppedServiceFailsTheProcess() throws Exception {
        RemoteUploadService.Job job = service.addJob("g", "clip-c");
        Future<Boolean> run = start(job);
        job.error = "disk full";
        job.state = "error";
        Throwable error = failure(run);
        assertTrue(error instanceof ProcessFailedException);
        assertEquals("disk full", error.getMessage());

        run = start(service.addJob("g", "clip-d"));
        service.stop();
        error = failure(run);
        assertTrue(String.valueOf(error), error instanceof ProcessFailedException && error.getMessage().startsWith("Error getting job data"));
    }

    @Test
    public void anUnknownJobOrAMissingProcessServiceStartsNothing() {
        assertEquals("exception", handler.startProcess(user, service.statusURI("none"), service.detailURI("none")));
        handler.unsetProcessService(null);
        assertEquals("No process service available", handler.startProcess(user, "x", "y"));
        assertTrue(submitted.isEmpty());
    }

    @Test
    public void aGroupUpdateWithoutPriorityLeavesThePriorityUnset() throws Exception {
        RemoteUploadService.Job job = service.addJob("g", "clip-f");
        assertEquals("ok", handler.startProcess(user, service.statusURI(job.id), service.detailURI(job.id)));
        submitted.get(0).update(new HashMap<String, Object>());
        assertNull(submitted.get(0).getPriority());
    }

    @Test
    public void disposingAProcessDeletesItsJobFromTheService() throws Exception {
        RemoteUploadService.Job job = service.addJob("g", "clip-e");
        assertEquals("ok", handler.startProcess(user, service.statusURI(job.id), service.detailURI(job.id)));
        submitted.get(1).dispose();
        assertNull(service.getJob(job.id));
    }
}
