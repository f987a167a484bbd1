package com.kw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Read the output of a child process to its end,
 * so that the process never blocks on a full pipe.
 *
 */
public class StreamGobbler extends Thread {

    private InputStream is;
    private boolean show;

    /*
     * @param is stream to read
     * @param show print each line to standard output
     */
    public StreamGobbler(InputStream is, boolean show) {
        this.is = is;
        this.show = show;
    } // end constructor.

    /**
     * Every line is read even when show is false, which keeps the pipe drained. The loop ends at
     * end of stream, when the process closes its output. Decoding uses the platform default
     * charset.
     */
    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                if (show) {
                    System.out.println(line);
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // end run().

} // end class.
