package com.dratetro.workgroup.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.remoting.entry.ProductInfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.SocketPermission;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Installs the process setup in a JVM of its own, whose policy grants all permissions to local code only. */
public class WorkgroupProcessSetupTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /** Installs the setup and prints whether code from an http codebase may connect to port 80 and to port 4160. */
    public static void main(String[] args) throws Exception {
        WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
        setup.addProductEntry(new ProductInfo("Setup Test", "Maker", "1.0"));
        setup.install();
        ProtectionDomain downloaded = new ProtectionDomain(new CodeSource(new URL("http://host/x.jar"), (Certificate[]) null), null);
        for (String port : new String[] { "80", "4160" })
            System.out.println(port + "=" + Policy.getPolicy().implies(downloaded, new SocketPermission("example.com:" + port, "connect")));
        System.exit(0);
    }

    @Test(timeout = 120000)
    public void downloadedCodeMayConnectOnlyToUnprivilegedPortsByDefault() throws Exception {
        File root = m_tmp.getRoot(), policy = m_tmp.newFile("local.policy");
        Files.write(policy.toPath(), "grant codeBase \"file:/-\" { permission java.security.AllPermission; };".getBytes(StandardCharsets.US_ASCII));
        new File(root, ".systemPrefs").mkdir();
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(Arrays.asList("-Djava.security.policy=" + policy, "-Djava.util.prefs.systemRoot=" + root, "-Djava.util.prefs.userRoot=" + root,
                "-Dcom.dratetro.workgroup.statedir=" + new File(root, "state"), "-cp", System.getProperty("java.class.path"), getClass().getName()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        List<String> lines = Arrays.asList(out.split("\\R"));
        assertTrue(out, lines.contains("80=false") && lines.contains("4160=true"));
    }
}
