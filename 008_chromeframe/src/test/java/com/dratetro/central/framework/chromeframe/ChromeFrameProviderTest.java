package com.dratetro.central.framework.chromeframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChromeFrameProviderTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void installerIsServedFromTheAppDataFolderWhenPresent() throws Exception {
    System.setProperty("com.dratetro.workgroup.appdatadir", folder.getRoot().getPath());
    ChromeFrameProvider provider = (ChromeFrameProvider) new ChromeFrame().getSingletons().iterator().next();
    assertEquals(Collections.singletonMap("available", false), provider.isChromeFrameAvailable().getEntity());
    assertEquals(404, provider.getChromeFrame().getStatus());

    File dir = folder.newFolder("chromeframe");
    Files.write(new File(dir, "GoogleChromeframeStandaloneEnterprise.msi").toPath(), new byte[] {1, 2, 3});
    assertEquals(true, ((Map<?, ?>) provider.isChromeFrameAvailable().getEntity()).get("available"));
    assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) provider.getChromeFrame().getEntity());
  }
}
