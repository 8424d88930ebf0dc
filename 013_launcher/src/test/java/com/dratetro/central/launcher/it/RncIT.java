package com.dratetro.central.launcher.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.central.rnc.mediaservice.CachedMediaService;
import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.broker.GlobalBroker;
import com.dratetro.dms.broker.rmi.brokerRMI;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.stub.uploadservice.RemoteUploadService;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Remote upload jobs (019) against the local upload service at the default base URI (localhost:58888/RUService):
 * background processes that follow the jobs, their cancel and removal, the job watcher, and the failure when the
 * service stops; a job id that is no http URI, a job of the media-services broker (030's host on 1099, with the
 * password of 019's build).
 */
public class RncIT {

    private static RemoteUploadService service;

    @BeforeClass
    public static void start() throws Exception {
        RunningLauncher.start();
        RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000);
        RunningLauncher.waitForBundle("com.dratetro.019_rnc", 30000);
        service = new RemoteUploadService(58888, 4, 200);
    }

    @AfterClass
    public static void stop() {
        service.stop();
    }

    private static String startProcess(WebSession s, RemoteUploadService service, RemoteUploadService.Job job) throws Exception {
        String path = "/api/remoteupload/start/process/" + URLEncoder.encode(service.statusURI(job.id), StandardCharsets.UTF_8)
                + "/" + URLEncoder.encode(service.detailURI(job.id), StandardCharsets.UTF_8);
        assertEquals("ok", s.get(path, "text/plain").body());
        return processOf(s, job.clipName);
    }

    /** The JSON of the user's process for the clip, or null. */
    private static String processOf(WebSession s, String clip) throws Exception {
        Matcher m = Pattern.compile("\\{[^{}]*\"title\":\"" + clip + "[ \"][^{}]*\"context\":\\{[^}]*\\}[^{}]*\\}")
                .matcher(s.get("/api/process/user/list", ProcessIT.JSON).body());
        return m.find() ? m.group() : null;
    }

    private static String waitForState(WebSession s, String clip, String state) throws Exception {
        String p = processOf(s, clip);
        for (int i = 0; i < 200 && !state.equals(ProcessIT.field(p, "stateName")); i++) {
            Thread.sleep(100);
            p = processOf(s, clip);
        }
        assertEquals(p, state, ProcessIT.field(p, "stateName"));
        return p;
    }

    @Test
    public void processesFollowTheJobsAndCancelRemoveAndStopActOnThem() throws Exception {
        // a service of its own (on a free port), whose jobs the watcher does not see
        RemoteUploadService own = new RemoteUploadService(0, 4, 200);
        WebSession s = PushIT.connected("Administrator", "admin");
        RemoteUploadService.Job done = own.addJob("it-group", "it-done");
        RemoteUploadService.Job cancelled = own.addJob("it-group", "it-cancelled");
        RemoteUploadService.Job lost = own.addJob("it-group", "it-lost");
        lost.state = "queued";
        CompletableFuture<HttpResponse<String>> poll = PushIT.poll(s);
        startProcess(s, own, done);
        String cancelId = ProcessIT.field(startProcess(s, own, cancelled), "id");
        startProcess(s, own, lost);
        assertTrue(poll.get().body().contains("BackgroundProcessUIHandler"));

        assertEquals("MEDIUM", ProcessIT.field(waitForState(s, "it-cancelled", "RUNNING"), "priority"));
        ProcessIT.post(s, "/api/process/user/trigger/cancel/" + cancelId);
        waitForState(s, "it-cancelled", "CANCELLED");
        assertEquals("cancelled", own.getJob(cancelled.id).state);
        ProcessIT.post(s, "/api/process/user/trigger/remove/" + cancelId);
        assertNull(own.getJob(cancelled.id));

        String completed = waitForState(s, "it-done", "COMPLETED");
        assertEquals("100", ProcessIT.field(completed, "progress"));

        own.stop();
        String failed = waitForState(s, "it-lost", "FAILED");
        assertTrue(failed, failed.contains("Error getting job data") && failed.contains("Connection refused"));
    }

    @Test
    public void theJobWatcherTurnsTheServiceJobsIntoProcesses() throws Exception {
        RemoteUploadService.Job job = service.addJob("it-watched", "it-watched");
        WebSession admin = new WebSession();
        admin.login("Administrator", "admin");
        WebSession user = new WebSession();
        user.login("user", "user");
        assertEquals("ok", admin.get("/api/example/start/process", "text/plain").body());
        // the watcher polls every 5 s for the user whose sign-in started it
        String p = null;
        for (int i = 0; i < 150 && p == null; i++) {
            Thread.sleep(100);
            p = processOf(admin, job.clipName);
            p = p != null ? p : processOf(user, job.clipName);
        }
        assertTrue(p != null);
    }

    @Test
    public void aBrokerJobIdRunsThroughTheMediaServiceToItsProcessState() throws Exception {
        System.setProperty("com.dratetro.dms.broker.adminpassword", CachedMediaService.DEFAULT_DMS_PWD);
        new brokerRMI(brokerRMI.BROKER_DEFAULT_RMI_PORT);
        Broker broker = GlobalBroker.getBroker();
        ConnectionInfo admin = new ConnectionInfo();
        admin.userName = "Administrator";
        admin.password = CachedMediaService.DEFAULT_DMS_PWD;
        ConnectionID cid = new ConnectionID();
        broker.Connect(cid, admin);
        broker.AddService(cid, "com.dratetro.dms.transcodeservice", new ServiceInfo());
        JobInfo job = new JobInfo();
        job.name = "it-dms";
        JobID id = new JobID();
        broker.SubmitJob(cid, "com.dratetro.dms.transcodeservice", job, null, id);
        JobInfo errorless = new JobInfo();
        errorless.name = "it-dms-empty-error";
        JobID id2 = new JobID();
        broker.SubmitJob(cid, "com.dratetro.dms.transcodeservice", errorless, null, id2);

        WebSession s = new WebSession();
        s.login("Administrator", "admin");
        assertEquals("ok", s.get("/api/remoteupload/start/process/" + id + "/" + id, "text/plain").body());
        waitForState(s, "it-dms", "RUNNING");
        broker.AcceptRequests(cid, id, new JobInfo(), new JobParameterList());
        broker.SubmitResults(cid, id, null, new JobParameterList());
        waitForState(s, "it-dms", "COMPLETED");
        // a job handed in with an empty error is completed as well
        assertEquals("ok", s.get("/api/remoteupload/start/process/" + id2 + "/" + id2, "text/plain").body());
        waitForState(s, "it-dms-empty-error", "RUNNING");
        broker.AcceptRequests(cid, id2, new JobInfo(), new JobParameterList());
        errorless.jobError = new JobError("");
        broker.SubmitResults(cid, id2, errorless, new JobParameterList());
        waitForState(s, "it-dms-empty-error", "COMPLETED");
    }
}
