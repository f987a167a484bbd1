package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
    AiojarGlobal ag = AiojarGlobal.getInstance();

    @BeforeEach
    public void open() {
        display = Display.getDefault();
        window = new AllInOneJar(display);
    }

    @AfterEach
    public void close() {
        for (Shell s : display.getShells()) {
            s.dispose();
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /*
     * The child control of a given class and text.
     */
    static <T extends Control> T find(Composite c, Class<T> type, String text) throws Exception {
        for (Control child : c.getChildren()) {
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
            display.timerExec(200, then);
        }
        for (MenuItem m : window.getMenuBar().getItems()) {
            if (m.getText().equals(menu)) {
                for (MenuItem i : m.getMenu().getItems()) {
                    if (i.getText().equals(item)) {
                        i.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        }
    }

    static void send(Widget w, int type) {
        w.notifyListeners(type, new Event());
    }

    @Test
    public void buildFromTheWindowRuns() throws Exception {
        String home = System.getProperty("user.home");
        ag.prj = HelloProject.create(dir, home + "/AioJar/winHello.ini", null);
        Text className = (Text) field(window, "className");
        className.setText("hello.Hello");
        send(className, SWT.KeyUp);
        String[] console = new String[1];
        menu("Actions", "Build AiO Jar", () -> {
            Shell oneJar = shell("Create All In One Jar");
            try {
                send(find(oneJar, Button.class, "Build"), SWT.MouseUp);
                console[0] = ((StyledText) field(oneJar, "console")).getText();
            } catch (Exception e) {
                console[0] = e.toString();
            }
            oneJar.close();
        });
        assertTrue(console[0].endsWith("Done...\n"), console[0]);
        File jar = new File(home, "AioJar/winHello/winHello.jar");
        assertEquals("0\n" + HelloProject.OUTPUT + "\n", HelloProject.run(jar, dir.resolve("tmp")));
    }
}
