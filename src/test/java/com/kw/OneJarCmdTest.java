/*
 * Builds the hello project through the command-line entry point and runs the resulting jar in a
 * child JVM. It checks the program's output, the extracted native file, and the loader's exit-1
 * messages for a missing class and a missing class name. Two more tests expect the build to stop
 * with a message and leave no jar: one when aiojarloader.jar is not in the working directory, one
 * when a listed jar cannot be read.
 */
package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OneJarCmdTest {

    @TempDir
    Path dir;

    private File build(String name, String className) throws Exception {
        // writeFile(true) saves even when nothing is marked changed. The jar lands at
        // AioJar/<name>.jar under the home directory and is deleted first, so a jar left by an
        // earlier run cannot pass the test.
        HelloProject.create(dir, dir.resolve(name + ".ini").toString(), className).writeFile(true);
        File jar = new File(System.getProperty("user.home"), "AioJar" + File.separator + name + ".jar");
        jar.delete();
        AioJarCmdTest.run("-quiet", dir.resolve(name + ".ini").toString());
        return jar;
    }

    @Test
    public void builtJarRunsTheProject() throws Exception {
        File jar = build("cmdHello", "hello.Hello");
        assertEquals("0\n" + HelloProject.OUTPUT + "\n", HelloProject.run(jar, dir.resolve("tmp")));
        // run sets -Djava.io.tmpdir to tmp and the project's extractPath is java.io.tmpdir, so the
        // loader must put libhello.so there.
        assertTrue(Files.exists(dir.resolve("tmp/libhello.so")));
    }

    @Test
    public void builtJarWithoutClassOrClassName() throws Exception {
        String out = HelloProject.run(build("cmdNoClass", "hello.Missing"), dir.resolve("tmp"));
        // The loader prints these to stderr and exits 1; run merges stderr into the output it
        // returns.
        assertTrue(out.startsWith("1\nCannot find class hello.Missing in the jar."), out);
        out = HelloProject.run(build("cmdNoName", null), dir.resolve("tmp"));
        assertTrue(out.startsWith("1\nNo class name given in project.ini."), out);
    }

    @Test
    public void noLoaderInWorkingDirectory() throws Exception {
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
        try {
            HelloProject.create(dir, dir.resolve("noLoader.ini").toString(), "hello.Hello").writeFile(true);
            String out = AioJarCmdTest.run("-quiet", dir.resolve("noLoader.ini").toString());
            assertTrue(out.contains("Cannot find aiojarloader.jar file."), out);
        } finally {
            System.setProperty("user.dir", userDir);
        }
        assertFalse(new File(System.getProperty("user.home"), "AioJar/noLoader.jar").exists());
    }

    @Test
    public void unreadableJar() throws Exception {
        Path f = dir.resolve("badJar.ini");
        Files.writeString(f, "[Project]\nclassName = a.B\n[JarFiles]\nx.jar = " + dir.resolve("x.jar") + "\n");
        assertTrue(AioJarCmdTest.run("-quiet", f.toString()).contains("Error extracting jar files."));
        assertFalse(new File(System.getProperty("user.home"), "AioJar/badJar.jar").exists());
    }
}
