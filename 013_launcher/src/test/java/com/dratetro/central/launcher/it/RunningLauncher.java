package com.dratetro.central.launcher.it;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The assembled central launcher, for the *IT tests of 013_launcher (run by failsafe after the package phase
 * has gathered target/central). It is started once per test JVM, as the README says
 * (`java -jar launcher.jar -console` in target/central), with a fresh temporary app-data folder and HTTP on
 * port 8182 (from config/config.ini); it is killed when the JVM exits. Use:
 * <pre>
 *   RunningLauncher.start();                                     // idempotent; returns once the launcher bundle is ACTIVE
 *   RunningLauncher.waitForBundle("com.dratetro.010_impl", 30000); // fails unless `ss` shows it ACTIVE in time
 *   RunningLauncher.waitForPort(RunningLauncher.HTTP_PORT, 30000); // then call http://127.0.0.1:8182/...
 *   String out = RunningLauncher.console("scr:list");            // output of a console (Gogo) command
 *   File appData = RunningLauncher.appDataDir();                 // e.g. appData/config/config.ini
 *   String log = RunningLauncher.output();                       // stdout and stderr so far
 *   String id = RunningLauncher.installActivatorBundle("it.x", X.class, "org.osgi.framework"); // X of the test classes
 * </pre>
 * Extra JVM options for the launcher: the system property launcher.jvmArgs (space separated). Another HTTP port:
 * -Dlauncher.http.port=N (e.g. `mvn verify -Dlauncher.http.port=28182` while something else holds 8182); start()
 * fails at once if the port is taken, so that no test talks to a foreign server.
 */
public final class RunningLauncher {

    public static final int HTTP_PORT = Integer.getInteger("launcher.http.port", 8182);
    private static final String PROMPT = "g! ";

    private static Process process;
    private static File appData;
    private static final StringBuffer OUTPUT = new StringBuffer();

    private RunningLauncher() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (process != null) {
            return;
        }
        try (Socket s = new Socket("127.0.0.1", HTTP_PORT)) {
            throw new AssertionError("port " + HTTP_PORT + " is taken by another process; set -Dlauncher.http.port");
        } catch (IOException free) {
            // nothing listens there
        }
        File dir = new File(System.getProperty("launcher.dir", "target/central"));
        appData = Files.createTempDirectory("central-appdata").toFile();
        StringBuilder cmd = new StringBuilder(System.getProperty("java.home") + "/bin/java -Dcom.dratetro.workgroup.appdatadir=" + appData
                + " -Dorg.osgi.service.http.port=" + HTTP_PORT);
        cmd.append(' ').append(System.getProperty("launcher.jvmArgs", "")).append(" -jar launcher.jar -console");
        ProcessBuilder pb = new ProcessBuilder(cmd.toString().trim().split("\\s+")).directory(dir).redirectErrorStream(true);
        process = pb.start();
        final InputStream in = process.getInputStream();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0;) {
                    OUTPUT.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the process ended
            }
        }, "launcher-output");
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        waitForBundle("com.dratetro.013_launcher", 60000);
    }

    /** Sends one console command and returns what it printed up to the next prompt (at most 10 s). */
    public static synchronized String console(String command) throws IOException, InterruptedException {
        int mark = OUTPUT.length();
        OutputStream stdin = process.getOutputStream();
        stdin.write((command + "\n").getBytes(StandardCharsets.UTF_8));
        stdin.flush();
        for (int i = 0; i < 100 && OUTPUT.indexOf(PROMPT, mark) < 0 && process.isAlive(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        return OUTPUT.substring(mark);
    }

    public static void waitForBundle(String symbolicName, long timeoutMillis) throws IOException, InterruptedException {
        Pattern active = Pattern.compile("(?m)^\\d+\\s+ACTIVE\\s+" + Pattern.quote(symbolicName) + "_");
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!active.matcher(console("ss")).find()) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new AssertionError(symbolicName + " is not ACTIVE; launcher output:\n" + OUTPUT);
            }
            Thread.sleep(500);
        }
    }

    public static void waitForPort(int port, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("nothing listens on port " + port + "; launcher output:\n" + OUTPUT);
                }
                Thread.sleep(250);
            }
        }
    }

    /**
     * Builds a bundle in the app-data folder whose only content is the given test class, its activator, installs and
     * starts it; returns its bundle id.
     */
    public static String installActivatorBundle(String symbolicName, Class<?> activator, String importPackage) throws Exception {
        Manifest manifest = new Manifest();
        Attributes a = manifest.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", symbolicName);
        a.putValue("Bundle-Activator", activator.getName());
        a.putValue("Import-Package", importPackage);
        File jar = new File(appData, symbolicName + ".jar");
        String entry = activator.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
                InputStream in = activator.getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        Matcher m = Pattern.compile("Bundle ID: (\\d+)").matcher(console("install " + jar.toURI()));
        if (!m.find()) {
            throw new AssertionError("cannot install " + jar + "; launcher output:\n" + OUTPUT);
        }
        console("start " + m.group(1));
        return m.group(1);
    }

    public static File appDataDir() {
        return appData;
    }

    public static String output() {
        return OUTPUT.toString();
    }
}
