/*
 * Checks the command-line builder's messages by calling AioJarCmd.main in the same JVM and
 * capturing what it prints. OneJarCmdTest also uses run to drive its builds. Each test here gives
 * one bad input: no arguments, a project name that matches nothing, or a project file without a
 * Project section.
 */
package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AioJarCmdTest {

    @TempDir
    Path dir;

    /*
     * Run the command line, return what it printed.
     */
    static String run(String... args) {
        // System.out is swapped for a buffer and put back in finally, even when main throws;
        // autoflush makes each println reach the buffer at once.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            AioJarCmd.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void noArgumentPrintsUsage() {
        assertTrue(run().contains("java -jar aiojarcmd.jar [-quiet] [-debug] AioJar_Project_File"));
    }

    @Test
    public void unknownProjectName() {
        assertTrue(run("-quiet", "noSuchProject.ini").contains("No project found named: noSuchProject.ini"));
    }

    @Test
    public void projectWithoutProjectSection() throws Exception {
        Path f = dir.resolve("bad.ini");
        // Only a JarFiles header, so the file parses but has no Project section.
        Files.writeString(f, "[JarFiles]\n");
        assertTrue(run(f.toString()).contains("No 'Project' section in project file."));
    }
}
