/*
 * Drives the AioJar SWT window by firing events straight at its widgets and reading its private
 * fields through reflection. Each test gets a new window on the default display, and close
 * disposes every shell afterwards. A menu item that opens a dialog is handled by queuing a timer
 * callback before the item fires. The callback finds the dialog by its title, acts on it and
 * closes it, and build expects that to have happened by the time menu returns. ag.prj is the
 * project the window works on; tests replace it, or read what the window put there.
 */
package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import com.rkw.IniFile;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's jobs, driven under the display (xvfb-run).
 */
public class AllInOneJarTest {

    @TempDir
    Path dir;

    Display display;
    AllInOneJar window;
    /**
     * Shared instance from getInstance, so a project set by one test is what the next window
     * starts with unless that test replaces it.
     */
    AiojarGlobal ag = AiojarGlobal.getInstance();

    @BeforeEach
    public void open() {
        // Reuses or creates the display on this thread; every widget call in these tests must run
        // on it.
        display = Display.getDefault();
        window = new AllInOneJar(display);
    }

    @AfterEach
    public void close() {
        // Disposing all shells, not just the window, also removes any dialog a failed test left
        // open.
        for (Shell s : display.getShells()) {
            s.dispose();
        }
    }

    /**
     * getDeclaredField looks only at the exact runtime class, so the field must be declared there
     * and not in a superclass.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapped as unchecked so that callers inside lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /*
     * The child control of a given class and text.
     */
    static <T extends Control> T find(Composite c, Class<T> type, String text) throws ReflectiveOperationException {
        // Depth-first search that returns the first match before it searches that control's own
        // children; null when nothing matches.
        for (Control child : c.getChildren()) {
            // The type is checked first, so getText is called reflectively only on controls of the
            // asked type, which all need a getText method.
            if (type.isInstance(child) && text.equals(child.getClass().getMethod("getText").invoke(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T t = find((Composite) child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Null when no shell has that title, for example when the dialog has not opened yet.
     */
    Shell shell(String text) {
        for (Shell s : display.getShells()) {
            if (text.equals(s.getText())) {
                return s;
            }
        }
        return null;
    }

    /*
     * Select a menu item; a dialog that it opens is handled by then, once it shows.
     */
    void menu(String menu, String item, Runnable then) {
        if (then != null) {
            // After 200 ms the display runs then on the UI thread, by which time the item's
            // listener is expected to have opened its dialog.
            display.timerExec(200, then);
        }
        for (MenuItem m : window.getMenuBar().getItems()) {
            if (m.getText().equals(menu)) {
                for (MenuItem i : m.getMenu().getItems()) {
                    if (i.getText().equals(item)) {
                        // Every item with that text under a menu with that title fires, not just
                        // the first.
                        i.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        }
    }

    static void send(Widget w, int type) {
        // The event is blank, so listeners that read its fields see default values.
        w.notifyListeners(type, new Event());
    }

    /*
     * Type the class name, then Actions > Build AiO Jar and the dialog's Build button.
     * 
     * @return the dialog's console
     */
    String build(String name) {
        Text className = (Text) field(window, "className");
        className.setText(name);
        // setText raises no key events, so a KeyUp is sent to mimic typing the class name.
        send(className, SWT.KeyUp);
        // A one-element array lets the lambda hand the text back, since a captured local must be
        // effectively final.
        String[] console = new String[1];
        menu("Actions", "Build AiO Jar", () -> {
            // If the dialog is not open yet, oneJar is null and the find call below throws.
            Shell oneJar = shell("Create All In One Jar");
            try {
                send(find(oneJar, Button.class, "Build"), SWT.Selection);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            // Read right after Build fires, so the build's messages must be written before that
            // listener returns.
            console[0] = ((StyledText) field(oneJar, "console")).getText();
            oneJar.close();
        });
        // Still null if the handler had not run when menu returned.
        return console[0];
    }

    @Test
    public void buildFromTheWindowRuns() throws Exception {
        String home = System.getProperty("user.home");
        // The jar is expected beside a folder named after the ini file, for example winHello.ini
        // gives AioJar/winHello/winHello.jar under the home directory.
        ag.prj = HelloProject.create(dir, home + "/AioJar/winHello.ini", null);
        String console = build("hello.Hello");
        assertTrue(console.endsWith("Done...\n"), console);
        File jar = new File(home, "AioJar/winHello/winHello.jar");
        // Exit code 0, then greeting and who from keyValues, the arguments a and b, and the
        // resource text: "hi world a b from a resource".
        assertEquals("0\n" + HelloProject.OUTPUT + "\n", HelloProject.run(jar, dir.resolve("tmp")));

        // The jar cannot be written: a directory stands in its place.
        ag.prj = HelloProject.create(dir, home + "/AioJar/winLocked.ini", null);
        Files.createDirectories(Paths.get(home, "AioJar/winLocked/winLocked.jar"));
        console = build("hello.Hello");
        // The error must be the last console line, so nothing after the failed write may report
        // "Done...".
        assertTrue(console.endsWith("  Error creating project jar file.\n"), console);
    }

    @Test
    public void newClearsTheOpenedProject() throws Exception {
        // An in-memory project with a file name and four Project values, as if it had been opened
        // from disk.
        ag.prj = new IniFile(null);
        ag.prj.setFileName(dir.resolve("opened.ini").toString());
        ag.prj.addValuePair("Project", "jdk", "/opt/jdk");
        ag.prj.addValuePair("Project", "exeName", "hello.exe");
        ag.prj.addValuePair("Project", "icon", "hello.ico");
        ag.prj.addValuePair("Project", "self", "true");
        // File > Open fills the window so once its dialog is answered.
        Method fillPage = AllInOneJar.class.getDeclaredMethod("fillPage");
        fillPage.setAccessible(true);
        fillPage.invoke(window);
        assertEquals("hello.exe", ((Text) field(window, "txtExeName")).getText());

        // No handler is queued, so New must finish without opening a dialog.
        menu("File", "New", null);
        for (String name : new String[] {"txtJavaPath", "txtExeName", "txtIconFile"}) {
            assertEquals("", ((Text) field(window, name)).getText(), name);
        }
        // New must clear the self-contained box and disable the exe name field again.
        assertFalse(((Button) field(window, "btnSelfContained")).getSelection());
        assertFalse(((Text) field(window, "txtExeName")).getEnabled());
        // The project itself must be emptied or replaced, not just the text fields.
        assertNull(ag.prj.getString("Project", "jdk"));
    }

    @Test
    public void selfContainedBuild() throws Exception {
        // getFileName drops the stubs/ prefix, so all three files sit directly in install, which
        // becomes user.dir for the build.
        Path install = Files.createDirectories(dir.resolve("install"));
        for (String f : new String[] {"aiojarloader.jar", "stubs/rcedit.exe", "stubs/aiolauncher.exe"}) {
            Files.copy(Paths.get(f), install.resolve(Paths.get(f).getFileName()), StandardCopyOption.COPY_ATTRIBUTES);
        }
        // Four small files are written into the JDK at JAVA_HOME; the zip check below expects only
        // bin/java and lib/modules, so keytool and lib/ext/x.jar must be left out.
        Path java = Paths.get(System.getenv("JAVA_HOME"));
        for (String f : new String[] {"bin/java", "bin/keytool", "lib/ext/x.jar", "lib/modules"}) {
            Files.createDirectories(java.resolve(f).getParent());
            Files.writeString(java.resolve(f), f);
        }
        Path icon = Files.writeString(dir.resolve("hello.ico"), "icon");
        String home = System.getProperty("user.home");
        // The Java Path as the window put it into its project from JAVA_HOME.
        String jdk = ag.prj.getString("Project", "jdk");
        ag.prj = HelloProject.create(dir, home + "/AioJar/selfHello.ini", null);
        ag.prj.addValuePair("Project", "jdk", jdk);
        ag.prj.addValuePair("Project", "exeName", "hello.exe");
        ag.prj.addValuePair("Project", "icon", icon.toString());
        Button self = (Button) field(window, "btnSelfContained");
        // setSelection raises no event, so Selection is sent to make the window enable the exe
        // name field.
        self.setSelection(true);
        send(self, SWT.Selection);
        assertTrue(((Text) field(window, "txtExeName")).getEnabled());

        String userDir = System.getProperty("user.dir");
        // user.dir points at install only for the two builds and is restored in finally.
        System.setProperty("user.dir", install.toString());
        try {
            String console = build("hello.Hello");
            assertTrue(console.contains("Create zip file of Java."), console);
            assertFalse(console.contains("Error running rcedit.exe program."), console);
            Set<String> names = new HashSet<>();
            try (ZipFile zip = new ZipFile(home + "/AioJar/selfHello/jre.zip")) {
                zip.stream().forEach(e -> names.add(e.getName()));
            }
            // Each kept file is expected under a java17/ prefix, for example bin/java becomes
            // java17/bin/java.
            assertEquals(Set.of("java17/bin/java", "java17/lib/modules"), names);
            // The exe is expected to hold the same bytes as the aiolauncher.exe copied into
            // install.
            assertEquals(Files.readString(install.resolve("aiolauncher.exe")),
                         Files.readString(Paths.get(home, "AioJar/selfHello/hello.exe")));

            // With the icon deleted, a second build must now report the error that the first build
            // did not.
            Files.delete(icon);
            assertTrue(build("hello.Hello").contains("Error running rcedit.exe program."));
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    @Test
    public void javaPathArrowIsClearOfTheOtherControls() {
        // Opening the shell lays out the window, so the bounds compared below are real.
        window.open();
        Text javaPath = (Text) field(window, "txtJavaPath");
        // The arrow is the control that the Java Path text is attached to on its right; no sibling
        // other than the arrow itself may overlap it.
        Control arrow = ((FormData) javaPath.getLayoutData()).right.control;
        for (Control c : javaPath.getParent().getChildren()) {
            if (c != arrow) {
                assertFalse(c.getBounds().intersects(arrow.getBounds()), c + " " + c.getBounds());
            }
        }
    }

    @Test
    public void preferencesOpens() {
        // No handler is queued and the shell is looked up after menu returns, so the Preferences
        // shell is expected to stay open until close disposes it.
        menu("Configure", "Preferences", null);
        assertNotNull(shell("Aiojar Preferences"));
    }

    @Test
    public void eachExtractPathShowsItsDescription() {
        Combo combo = (Combo) field(window, "pathCombo");
        Label info = (Label) field(window, "lblPath");
        String[] expected = {"Temp directory that Java uses.", "Logged in users home directory.",
                             "Directory were program was started from."};
        // Item i must show expected[i] and store its own item text as extractPath, which
        // AioJarLoader then looks up with System.getProperty.
        for (int i = 0; i < expected.length; i++) {
            combo.select(i);
            // The Modify event is sent so that the window updates the description and the project
            // for the selected item.
            send(combo, SWT.Modify);
            assertEquals(expected[i], info.getText());
            assertEquals(combo.getItem(i), ag.prj.getString("Project", "extractPath"));
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        String[] about = new String[1];
        // The label is read inside the handler because the shell is closed before menu returns.
        menu("Help", "About", () -> {
            Shell s = shell("About AioJar");
            about[0] = ((CLabel) field(s, "lblCopyright")).getText();
            s.close();
        });
        assertTrue(about[0].startsWith("AioJar 1.0.0"), about[0]);
    }
}
