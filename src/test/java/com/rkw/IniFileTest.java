/*
 * Exercises IniFile's round trip to disk, its change tracking, and its answers for absent sections
 * and keys.
 */
package com.rkw;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class IniFileTest {

    @TempDir
    Path dir;

    @Test
    public void writtenProjectReadsBackInOrder() throws Exception {
        String fn = dir.resolve("p.ini").toString();
        IniFile p = new IniFile(null);
        p.setFileName(fn);
        // addSection with a key adds the pair; addSection with only a name makes an empty section
        // that is still written and read back.
        p.addSection("Project", "className", "a.Main");
        p.addValuePair("Project", "keyValues", "k=v, x = y");
        p.addSection("JarFiles");
        // b.so is added before a.so, and reading back must keep that order rather than sort the
        // keys.
        p.addValuePair("NativeFiles", "b.so", "/b.so");
        p.addValuePair("NativeFiles", "a.so", "/a.so");
        p.writeFile("# Saved from Untitled", true);

        assertTrue(Files.readAllLines(dir.resolve("p.ini")).get(0).equals("# Saved from Untitled"));
        IniFile r = new IniFile(fn);
        assertTrue(r.sectionExists("JarFiles"));
        assertEquals(0, r.getSectionKeys("JarFiles").length);
        assertEquals("k=v, x = y", r.getString("Project", "keyValues"));
        assertArrayEquals(new Object[] {"b.so", "a.so"}, r.getSectionKeys("NativeFiles"));
        r.removeValuePair("NativeFiles", "b.so");
        assertFalse(r.keyExists("NativeFiles", "b.so"));
    }

    @Test
    public void writeFileWritesOnlyChangedData() throws Exception {
        Path f = dir.resolve("p.ini");
        // The ';' line is skipped on read, so it survives only as long as the file is not
        // rewritten.
        Files.writeString(f, "; old\n[Project]\nself = true\n");
        IniFile p = new IniFile(f.toString());
        assertTrue(p.getBoolean("Project", "self"));
        // The same value leaves changed false, so writeFile skips the write and the comment stays;
        // the new value below causes a rewrite that drops it.
        p.addValuePair("Project", "self", "true");
        p.writeFile();
        assertTrue(Files.readString(f).startsWith("; old"));
        p.addValuePair("Project", "self", "false");
        p.writeFile();
        assertEquals("[Project]\nself = false\n\n", Files.readString(f));

        Path g = dir.resolve("q.ini");
        // A new file name alone marks the project changed, so writeFile creates q.ini.
        p.setFileName(g.toString());
        p.writeFile();
        assertTrue(Files.exists(g));
    }

    @Test
    public void missingSectionAndKey() {
        IniFile p = new IniFile(dir.resolve("none.ini").toString());
        assertFalse(p.sectionExists("Project"));
        assertFalse(p.keyExists("Project", "jdk"));
        assertNull(p.getString("Project", "jdk"));
        assertFalse(p.getBoolean("Project", "self"));
        assertEquals(0, p.getSectionKeys("JarFiles").length);
        // An empty section exists but still gives null for any of its keys.
        p.addSection("Project");
        assertNull(p.getString("Project", "jdk"));
    }
}
