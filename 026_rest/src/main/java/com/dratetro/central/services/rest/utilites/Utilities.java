/*
 * Exposes diagnostic endpoints under /utilities that return plain text: the tail of a server file,
 * the JVM system properties, and a sorted directory listing. The file and directory endpoints
 * check the ADMINISTRATOR role on the injected UserSession before they touch the file system.
 */
package com.dratetro.central.services.rest.utilites;

import com.dratetro.central.services.authentication.um.UserRoles;
import com.dratetro.central.services.authentication.um.UserSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Convenient methods for caring and feeding of Media Central
 */
@Path("/utilities")
public class Utilities {

    /**
     * Example: /utilities/tail-file?file=C:\\temp\\1.txt&bytes=50
     *
     * @param fileName path of the file to read
     * @param bytesNumber number of bytes to output from the end of the file
     */
    @GET
    @Path("/tail-file")
    @Produces("text/plain")
    public StreamingOutput tailFile(
            @QueryParam("file") String fileName,
            @QueryParam("bytes") @DefaultValue("10000") int bytesNumber,
            UserSession userSession
    ) {

        // Rejected with 401 by throwing, so RESTeasy turns the exception into the response.
        if (!userSession.hasRole(UserRoles.ADMINISTRATOR)) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }

        long fileSize = -1;
        final RandomAccessFile raf;

        try {
            File file = new File(fileName);
            // File.length gives 0 for a missing file. The missing case is then caught when
            // RandomAccessFile cannot open it, and becomes 404.
            fileSize = file.length();
            raf = new RandomAccessFile(file, "r");

        } catch (FileNotFoundException e) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // Example: a 25000-byte file with the default 10000 seeks to 15000 and sends the last
        // 10000 bytes. A 3000-byte file gives -7000, which is clamped to 0, so the whole file is
        // sent. A negative byte count seeks past the end, where read returns -1 at once and the
        // body is empty.
        long seekTo = fileSize - bytesNumber;
        if (seekTo < 0) {
            seekTo = 0;
        }

        try {
            raf.seek(seekTo);
        } catch (IOException e) {
            throw new WebApplicationException(e);
        }

        // The file stays open until RESTeasy calls write. Bytes are copied to the response one at
        // a time, and the file is closed in finally even if writing to the client fails.
        return new StreamingOutput() {
            @Override
            public void write(OutputStream outputStream) throws IOException, WebApplicationException {
                try {
                    int i;
                    while ((i = raf.read()) != -1) {
                        outputStream.write(i);
                    }
                } finally {
                    raf.close();
                }
            }
        };
    }

    /**
     * Example: /utilities/sys-props
     */
    @GET
    @Path("/sys-props")
    @Produces("text/plain")
    public Response sysProps() {
        Properties systemProps = System.getProperties();

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Object, Object> entry : systemProps.entrySet()) {
            // Each key=value pair is followed by two line separators, which leaves a blank line
            // between entries. The order follows the Properties hash table.
            sb.append(String.format("%s=%s%n%n", entry.getKey(), entry.getValue()));
        }

        return Response.ok(sb.toString()).build();
    }

    /**
     * Example: /utilities/list-dir?dir=d:\\backup
     */
    @GET
    @Path("/list-dir")
    @Produces("text/plain")
    public Response listDir(@QueryParam("dir") String dir, UserSession userSession) {

        if (!userSession.hasRole(UserRoles.ADMINISTRATOR)) {
            // Unlike tailFile, this method returns the refusal as a built 401 response.
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        File dirFile = new File(dir);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        File[] files = dirFile.listFiles();
        // listFiles yields null when the directory cannot be read, which is reported as 403.
        if (files == null) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        // Directories first, then by name
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file, File file1) {
                if (file.isDirectory() && !file1.isDirectory()) {
                    return -1;
                }
                if (!file.isDirectory() && file1.isDirectory()) {
                    return 1;
                }
                // Name order uses String.compareTo, so it is case-sensitive: for directories b and
                // A and file a.txt, the output is <A>, <b>, a.txt.
                return file.getName().compareTo(file1.getName());
            }
        });

        StringBuilder sb = new StringBuilder();

        for (File file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                fileName = String.format("<%s>", fileName);
            }
            sb.append(String.format("%s%n", fileName));
        }

        return Response.ok(sb.toString()).build();
    }

}
