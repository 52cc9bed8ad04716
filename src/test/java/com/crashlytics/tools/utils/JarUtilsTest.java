/*
 * Checks the comparator from JarUtils.getVersionComparator("kit"): a manifest without that entry's
 * specification version sorts before one holding 1.2.3, whichever order the arguments come in.
 */
package com.crashlytics.tools.utils;

import static org.junit.Assert.assertTrue;

import java.util.Comparator;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.Test;

public class JarUtilsTest {
  @Test
  public void aManifestWithoutTheVersionSortsFirst() {
    Manifest versioned = new Manifest();
    Attributes kit = new Attributes();
    kit.put(Attributes.Name.SPECIFICATION_VERSION, "1.2.3");
    versioned.getEntries().put("kit", kit);

    Comparator<Manifest> comparator = JarUtils.getVersionComparator("kit");
    assertTrue(comparator.compare(new Manifest(), versioned) < 0);
    assertTrue(comparator.compare(versioned, new Manifest()) > 0);
  }
}
