/*
 * Starts a Java source file as a separate process with the running JVM's own java launcher and any
 * extra arguments, then blocks until a TCP connect to localhost on the given port succeeds.
 * Implementing AutoCloseable lets a test hold it in try-with-resources, so close() destroys the
 * process when the test ends.
 */
package com.torrivik;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a stand-in from stubs/ as its README says, with java, and waits until it listens. */
public final class StandIn implements AutoCloseable {
    private final Process process;

    public StandIn(int port, String source, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", source));
        command.addAll(Arrays.asList(args));
        // The child's output is discarded rather than piped, so it cannot stall on a full pipe
        // that nobody reads.
        process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 300 times, 100 ms apart, about 30 seconds; the first accepted connection
        // means the process is listening, and the probe socket closes at once.
        for (int tries = 0; tries < 300; tries++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // A constructor that throws leaves the caller no object to close, so the process is killed
        // here before the exception.
        close();
        throw new IllegalStateException(source + " did not start on port " + port);
    }

    /**
     * Binding port 0 makes the OS pick a free port, which is released before returning; another
     * process could take it in between.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
