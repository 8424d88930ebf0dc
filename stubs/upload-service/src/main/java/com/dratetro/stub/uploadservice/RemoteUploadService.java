/*
 * Stand-in for the remote upload service that 019_rnc watches (RemoteUploaderProcessAgent, JobStatus, JobInfo),
 * by default at http://localhost:58888/RUService. It speaks the XML of 019's JAXB DTOs:
 *   GET    {base}/jobs             -> <jobURIsList> with one <jobURIs> (jobStatusURI, jobDetailURI) per job
 *   GET    {base}/jobs/status/{id} -> <jobStatus>  (id, groupId, state, percentComplete, complete, error, startTime, endTime)
 *   GET    {base}/jobs/{id}        -> <jobInfo>    (id, clipName, sourceReference, spanList, groupID, groupName, priority, localVolume)
 *   DELETE {base}/jobs/{id}        -> removes the job
 *   PUT    {base}/jobs/status/{id} -> <jobStatus> body: state CANCELLED cancels, SUBMITTED resubmits, <priority> sets it
 * Jobs live in memory. Every tick a submitted or running job advances by a step of percent ("in-progress"); at 100
 * it is "completed". It listens on 127.0.0.1 only. Start: java -jar stub-upload-service.jar [port] [number of jobs].
 */
package com.dratetro.stub.uploadservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteUploadService {

    public static final String PATH = "/RUService";

    /** One upload job as the service keeps it. */
    public static final class Job {
        public final String id;
        public final String groupId;
        public final String clipName;
        public volatile String state = "submitted";
        public volatile int percentComplete;
        public volatile String error;
        public volatile String priority = "20"; // a number, as 019 sends and reads it: 20 is MEDIUM
        public volatile long startTime = System.currentTimeMillis();
        public volatile long endTime;

        Job(String id, String groupId, String clipName) {
            this.id = id;
            this.groupId = groupId;
            this.clipName = clipName;
        }
    }

    private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final HttpServer server;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private final int step;

    /**
     * @param port 0 picks a free port
     * @param step percent a running job advances per tick
     * @param tickMs milliseconds between ticks
     */
    public RemoteUploadService(int port, int step, long tickMs) throws IOException {
        this.step = step;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH + "/jobs", this::handle);
        server.start();
        ticker.scheduleAtFixedRate(this::tick, tickMs, tickMs, TimeUnit.MILLISECONDS);
    }

    public String getBaseURI() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Adds a submitted job of the given group and returns it. */
    public Job addJob(String groupId, String clipName) {
        String id = "job-" + nextId.getAndIncrement();
        Job job = new Job(id, groupId, clipName);
        jobs.put(id, job);
        return job;
    }

    public Job getJob(String id) {
        return jobs.get(id);
    }

    public String statusURI(String id) {
        return getBaseURI() + "/jobs/status/" + id;
    }

    public String detailURI(String id) {
        return getBaseURI() + "/jobs/" + id;
    }

    public void stop() {
        ticker.shutdownNow();
        server.stop(0);
    }

    private void tick() {
        for (Job job : jobs.values()) {
            if ("submitted".equals(job.state) || "in-progress".equals(job.state)) {
                job.percentComplete = Math.min(100, job.percentComplete + step);
                job.state = "in-progress";
                if (job.percentComplete == 100) {
                    job.endTime = System.currentTimeMillis();
                    job.state = "completed";
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rest = exchange.getRequestURI().getPath().substring((PATH + "/jobs").length());
            String method = exchange.getRequestMethod();
            if (rest.isEmpty() || rest.equals("/")) {
                if ("GET".equals(method)) {
                    reply(exchange, 200, jobList());
                    return;
                }
            } else if (rest.startsWith("/status/")) {
                Job job = jobs.get(rest.substring("/status/".length()));
                if (job != null && "GET".equals(method)) {
                    reply(exchange, 200, status(job));
                    return;
                }
                if (job != null && "PUT".equals(method)) {
                    change(job, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    reply(exchange, 200, status(job));
                    return;
                }
            } else {
                String id = rest.substring(1);
                Job job = jobs.get(id);
                if (job != null && "GET".equals(method)) {
                    reply(exchange, 200, info(job));
                    return;
                }
                if (job != null && "DELETE".equals(method)) {
                    jobs.remove(id);
                    reply(exchange, 204, null);
                    return;
                }
            }
            reply(exchange, 404, null);
        } finally {
            exchange.close();
        }
    }

    private void change(Job job, String body) {
        String state = element(body, "state");
        if ("CANCELLED".equalsIgnoreCase(state)) {
            job.state = "cancelled";
        } else if ("SUBMITTED".equalsIgnoreCase(state)) {
            job.state = "submitted";
            job.percentComplete = 0;
            job.error = null;
        }
        String priority = element(body, "priority");
        if (priority != null && !priority.isEmpty()) {
            job.priority = priority;
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private String jobList() {
        StringBuilder b = new StringBuilder("<jobURIsList>");
        b.append(el("allJobDetailsURI", getBaseURI() + "/jobs")).append(el("allJobStatusURI", getBaseURI() + "/jobs/status"));
        List<Job> list = new ArrayList<Job>(jobs.values());
        for (Job job : list) {
            b.append("<jobURIs>").append(el("jobDetailURI", detailURI(job.id))).append(el("jobStatusURI", statusURI(job.id))).append("</jobURIs>");
        }
        return b.append("</jobURIsList>").toString();
    }

    private static String status(Job job) {
        StringBuilder b = new StringBuilder("<jobStatus>");
        b.append(el("id", job.id)).append(el("groupId", job.groupId)).append(el("state", job.state));
        b.append(el("percentComplete", String.valueOf(job.percentComplete))).append(el("complete", String.valueOf("completed".equals(job.state))));
        if (job.error != null) {
            b.append(el("error", job.error));
        }
        b.append(el("startTime", String.valueOf(job.startTime))).append(el("endTime", String.valueOf(job.endTime)));
        return b.append("</jobStatus>").toString();
    }

    private static String info(Job job) {
        StringBuilder b = new StringBuilder("<jobInfo>");
        b.append(el("id", job.id)).append(el("clipName", job.clipName)).append(el("sourceReference", job.clipName));
        b.append("<spanList/>").append(el("groupID", job.groupId)).append(el("groupName", "Group " + job.groupId));
        b.append(el("priority", job.priority)).append(el("localVolume", "local"));
        return b.append("</jobInfo>").toString();
    }

    private static String el(String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static void reply(HttpExchange exchange, int code, String xml) throws IOException {
        // No kept-alive connections, so that a stopped service refuses the next request at once.
        exchange.getResponseHeaders().set("Connection", "close");
        if (xml == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 58888;
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 2;
        RemoteUploadService service = new RemoteUploadService(port, 2, 1000);
        for (int i = 1; i <= count; i++) {
            service.addJob("group-1", "clip-" + i);
        }
        System.out.println("Remote upload service at " + service.getBaseURI() + " with " + count + " jobs");
    }
}
