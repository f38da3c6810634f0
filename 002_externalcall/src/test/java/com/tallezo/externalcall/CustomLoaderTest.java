/*
 * Builds a CustomLoader while the customclasspath system property names a directory of jars, and
 * expects it to find a resource inside one of those jars and to become the thread's context class
 * loader. It then checks that giving setClassPath the same list twice does not add its paths
 * again.
 */
package com.tallezo.externalcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CustomLoaderTest {

    @Test
    public void loadsTheCustomClassPathAndAddsEachPathOnce(@TempDir Path dir) throws Exception {
        File jars = dir.resolve("jars").toFile();
        jars.mkdir();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(jars, "found.jar")))) {
            jar.putNextEntry(new ZipEntry("found.txt"));
        }
        // Cleared in finally right after construction, so no other test sees the global property
        // even if the constructor throws.
        System.setProperty("com.tallezo.externalcall.customclasspath", jars.getPath());
        CustomLoader loader;
        try {
            loader = new CustomLoader();
        } finally {
            System.clearProperty("com.tallezo.externalcall.customclasspath");
        }
        assertNotNull(loader.getResource("found.txt"));
        assertSame(loader, Thread.currentThread().getContextClassLoader());

        // The two paths need not exist; one constructor URL plus these two gives the expected 3,
        // and repeating the call must leave it at 3.
        String twoPaths = dir.resolve("a").toString() + File.pathSeparator + dir.resolve("b.jar");
        loader.setClassPath(twoPaths);
        assertEquals(3, loader.getURLs().length);
        loader.setClassPath(twoPaths);
        assertEquals(3, loader.getURLs().length);
    }
}
