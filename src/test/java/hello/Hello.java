package hello;

/**
 * The program that the tests pack: it loads its native file, reads its resource
 * and prints its properties and arguments.
 */
public class Hello {

    public static void main(String[] args) throws Exception {
        // On Linux "hello" resolves to libhello.so, the NativeFiles key.
        System.loadLibrary("hello");
        // Resources are read from under "_resources_/" in the built jar.
        String msg = new String(Hello.class.getClassLoader().getResourceAsStream("_resources_/msg.txt").readAllBytes());
        System.out.println(System.getProperty("greeting") + " " + System.getProperty("who") + " "
                           + String.join(" ", args) + " " + msg);
    } // end main().

} // end class.
