package com.kw;

import com.rkw.IniFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Test helper: a project with one jar (hello.Hello), one native file and one resource file,
 * and a way to run the jar that AioJar builds from it.
 */
public class HelloProject {

    /**
     * Worked value: keyValues gives greeting "hi" and who "world", run passes "a b", and msg.txt
     * holds "from a resource".
     */
    public static final String OUTPUT = "hi world a b from a resource";

    /*
     * @param iniFile project file name
     * @param className class name of the project, or null
     */
    public static IniFile create(Path dir, String iniFile, String className) throws Exception {
        Path jar = dir.resolve("hello.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("hello/Hello.class"));
            // Uses the compiled test class from target/test-classes, so the test classes must be
            // built before this runs.
            out.write(Files.readAllBytes(Paths.get("target/test-classes/hello/Hello.class")));
        }
        // Any real shared library works here as long as System.loadLibrary("hello") can load it;
        // the running JDK must ship lib/libsyslookup.so.
        Path lib = Files.copy(Paths.get(System.getProperty("java.home"), "lib", "libsyslookup.so"),
                              dir.resolve("libhello.so"), StandardCopyOption.REPLACE_EXISTING);
        Path msg = Files.writeString(dir.resolve("msg.txt"), "from a resource");

        IniFile p = new IniFile(null);
        p.setFileName(iniFile);
        if (className != null) {
            p.addValuePair("Project", "className", className);
        }
        // Spaces around the second "=" must be trimmed by the built jar, or OUTPUT would not
        // contain "world".
        p.addValuePair("Project", "keyValues", "greeting=hi, who = world");
        // run sets java.io.tmpdir, so natives are extracted into the directory it is given, which
        // the tests then check.
        p.addValuePair("Project", "extractPath", "java.io.tmpdir");
        p.addValuePair("JarFiles", "hello.jar", jar.toString());
        p.addValuePair("NativeFiles", "libhello.so", lib.toString());
        p.addValuePair("ResourceFiles", "msg.txt", msg.toString());
        return p;
    } // end create().

    /*
     * Run a built jar with the arguments "a b", natives extracted to tmp.
     * 
     * @return exit code, then a new line, then what it printed
     */
    public static String run(File jar, Path tmp) throws Exception {
        Files.createDirectories(tmp);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                       "-Djava.io.tmpdir=" + tmp, "-jar", jar.toString(), "a", "b")
            .redirectErrorStream(true).start();
        // Reads all output before waitFor so a full pipe cannot stall the child; stderr is merged
        // so error messages appear here too.
        String out = new String(p.getInputStream().readAllBytes());
        // For example "0\nhi world a b from a resource\n".
        return p.waitFor() + "\n" + out;
    } // end run().

} // end class.
