/*
 * Starts the Python popup server stub on a folder with the certificate and key found under the
 * stub.dir property, sharing its stderr; stop ends the process and waits for it.
 */
package com.sd.freeapp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

/** Runs the popup server stub (stubs/popup_server.py) on a folder until stop(). */
class PopupServer {
    private final Process process;

    PopupServer(Path folder) throws Exception {
        String stub = System.getProperty("stub.dir");
        process = new ProcessBuilder("python3", "stubs/popup_server.py", folder.toString(),
                stub + "/cert.pem", stub + "/key.pem")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // Blocks until the stub prints its first line, taken as the sign it is serving; null means
        // it exited first.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null) {
            throw new IllegalStateException("the popup server stub did not start");
        }
        System.out.println(line);
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
