package com.dratetro.central.launcher.it;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * One browser session against the running launcher (http://127.0.0.1:8182): keeps its cookies, does not follow
 * redirects. Use: {@code new WebSession().login("Administrator", "admin")}, then {@code get("/...")}.
 */
public final class WebSession {

    public static final String BASE = "http://127.0.0.1:" + RunningLauncher.HTTP_PORT;
    public static final String JSON = "application/json;charset=utf-8";

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER).build();

    public HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).GET());
    }

    /** A GET with an Accept header (the /api resources need one: a missing or any-type Accept gets 406). */
    public HttpResponse<String> get(String path, String accept) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Accept", accept).GET());
    }

    /** A JSON content type is also sent as the accepted type. */
    public HttpResponse<String> send(String method, String path, String contentType, String body) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", contentType);
        if (contentType.startsWith("application/json")) {
            request.header("Accept", "application/json");
        }
        return send(request.method(method, HttpRequest.BodyPublishers.ofString(body)));
    }

    /** A request with an explicit Accept header (e.g. the versioned "application/json; version=1.0"). */
    public HttpResponse<String> send(String method, String path, String contentType, String accept, String body) throws IOException, InterruptedException {
        return send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", contentType).header("Accept", accept)
                .method(method, HttpRequest.BodyPublishers.ofString(body)));
    }

    /** Posts the login form of /login/login.html; a good sign-in answers with a redirect. */
    public HttpResponse<String> login(String name, String password) throws IOException, InterruptedException {
        get("/login/login.html");
        return send("POST", "/login/login.html", "application/x-www-form-urlencoded",
                "name=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&password="
                        + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&redirect=");
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Path and query of the Location header of a redirect, e.g. "/layout/default". */
    public static String location(HttpResponse<String> response) {
        URI uri = URI.create(response.headers().firstValue("Location").orElse(""));
        return uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }
}
