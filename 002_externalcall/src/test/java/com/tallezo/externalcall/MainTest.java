/*
 * Runs Main.main on its own thread and plays the host over loopback sockets: tab-separated CALL
 * lines go to the in port, and each gets one OK or ERROR line on the out port, where the test
 * listens. Main must keep serving after an error and return once the request socket closes. It
 * must also reject a missing or non-numeric parent pid and stop after the parent process dies.
 */
package com.tallezo.externalcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.junit.jupiter.api.Test;

public class MainTest {

    /**
     * Reached only through the CALL lines below, by class and method name; the text 2.5 and 4
     * arrives as a double and an int, so scale gives 10.0.
     */
    public static double scale(double x, int n) {
        return x * n;
    }

    public static String check(String x) throws MapleException {
        throw new MapleException("bad value %1", x);
    }

    /**
     * Port 0 lets the system pick a free port, which is closed again so Main can bind that number.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static FutureTask<Void> start(int in, int out, long parentPid) {
        FutureTask<Void> main = new FutureTask<>(() -> Main.main(new String[] {
            String.valueOf(in), String.valueOf(out), String.valueOf(parentPid) }), null);
        new Thread(main).start();
        return main;
    }

    /**
     * Main may not be listening yet, so this tries up to 101 times, 50 ms apart, before the last
     * ConnectException is thrown.
     */
    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void answersCallsUntilTheHostCloses() throws Exception {
        try (ServerSocket host = new ServerSocket(0)) {
            int in = freePort();
            FutureTask<Void> main = start(in, host.getLocalPort(), ProcessHandle.current().pid());
            Socket requests = connect(in);
            PrintWriter send = new PrintWriter(requests.getOutputStream(), true);
            BufferedReader replies = new BufferedReader(new InputStreamReader(host.accept().getInputStream()));

            send.println("CALL\tcom.tallezo.externalcall.MainTest\tscale\t2.5\t4");
            assertEquals("OK\t10.0", replies.readLine());
            send.println("CALL\tcom.tallezo.externalcall.MainTest\tcheck\tx7");
            assertEquals("ERROR\tcom.tallezo.externalcall.MapleException: bad value x7", replies.readLine());
            send.println("CALL\tcom.tallezo.externalcall.MainTest\tscale\t1\t3");
            assertEquals("OK\t3.0", replies.readLine());

            // Closing the request side must end Main; get rethrows whatever Main threw and fails
            // after five seconds.
            requests.close();
            main.get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void refusesBadArguments() {
        assertThrows(RuntimeException.class, () -> Main.main(new String[] { "5000", "5001" }));
        assertThrows(RuntimeException.class, () -> Main.main(new String[] { "5000", "5001", "parent" }));
    }

    @Test
    public void endsWhenTheParentIsGone() throws Exception {
        // Main must still run after 1.5 s while this sleep process lives, then end within 5 s once
        // it is destroyed and reaped.
        Process parent = new ProcessBuilder("sleep", "60").start();
        FutureTask<Void> main = start(freePort(), freePort(), parent.pid());
        assertThrows(TimeoutException.class, () -> main.get(1500, TimeUnit.MILLISECONDS));
        parent.destroy();
        parent.waitFor();
        main.get(5, TimeUnit.SECONDS);
    }
}
