package com.dratetro.workgroup.abplugins.mm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Posts a multipart/form-data request: plain fields, files and named text parts, in the order they
 * are set.
 */
public class ClientHttpRequest {

    private final URL url;
    private final String boundary = "----------" + Long.toHexString(System.nanoTime());
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public ClientHttpRequest(URL url) {
        this.url = url;
    }

    private void part(String name, String fileName, byte[] content) throws IOException {
        StringBuilder h = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null)
            h.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream");
        h.append("\r\n\r\n");
        body.write(h.toString().getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    public void setParameter(String name, String value) throws IOException {
        part(name, null, value.getBytes(StandardCharsets.UTF_8));
    }

    public void setParameter(String name, File file) throws IOException {
        part(name, file.getName(), Files.readAllBytes(file.toPath()));
    }

    public void setParameter(String name, String fileName, String content) throws IOException {
        part(name, fileName, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the request and returns the HTTP status code. */
    public int postWithResponseCode() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        try {
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body.writeTo(out);
        } finally {
            out.close();
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }
}
