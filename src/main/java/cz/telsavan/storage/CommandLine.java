package cz.telsavan.storage;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command as a separate process.
 */
class CommandLine {

    private static final String LOGTAG = "CommandLine";

    /**
     * Returns what the command wrote to its standard output, or an empty string when it can't be
     * started.
     */
    static String execute(String[] command) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            Process process = new ProcessBuilder(command).start();
            InputStream input = process.getInputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.w(LOGTAG, "Can't run " + command[0] + ": " + e);
        }
        return output.toString();
    }
}
