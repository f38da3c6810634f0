/* Stands in for Maple's native jniconnect library, which can't be had:
 * its Java half, called by jniconnect.c. */
package jniconnect;

import com.tallezo.externalcall.CustomLoader;
import com.tallezo.externalcall.MapleException;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/** Runs the connection with the host: requests come in on the in port,
 * one line each with tab-separated fields, and each gets one reply line
 * on the out port. */
public class Connection {

    /** Returns when the host closes the request connection or the
     * parent process is gone, checked once a second. */
    public static void run(String in, String out, int parent_pid) throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(in), 1, host)) {
            server.setSoTimeout(1000);
            Socket requests = null;
            while (requests == null) {
                if (!alive(parent_pid))
                    return;
                try {
                    requests = server.accept();
                } catch (SocketTimeoutException e) {}
            }
            try (Socket socket = requests;
                 Socket replies = new Socket(host, Integer.parseInt(out))) {
                socket.setSoTimeout(1000);
                serve(new BufferedInputStream(socket.getInputStream()),
                      new PrintWriter(replies.getOutputStream(), true, StandardCharsets.UTF_8),
                      parent_pid);
            }
        }
    }

    private static void serve(InputStream in, PrintWriter out, int parent_pid) throws IOException {
        CustomLoader loader = new CustomLoader();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (alive(parent_pid)) {
            try {
                for (int b; (b = in.read()) != '\n'; line.write(b)) {
                    if (b < 0)
                        return;
                }
            } catch (SocketTimeoutException e) {
                continue;
            }
            out.println(reply(loader, line.toString(StandardCharsets.UTF_8).split("\t", -1)));
            line.reset();
        }
    }

    private static boolean alive(int pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    private static String reply(CustomLoader loader, String[] request) {
        try {
            if (request[0].equals("CLASSPATH") && request.length == 2) {
                loader.setClassPath(request[1]);
                return "OK";
            }
            if (request[0].equals("CALL") && request.length >= 3)
                return "OK\t" + call(loader, request);
            throw new IllegalArgumentException("unknown request: " + request[0]);
        } catch (Exception e) {
            Throwable t = (e instanceof InvocationTargetException) ? e.getCause() : e;
            if (t instanceof MapleException)
                return "ERROR\t" + t;
            return "ERROR\t" + new MapleException(t instanceof Exception ? (Exception) t : e);
        }
    }

    /** Invokes class request[1]'s public static method request[2] with
     * the arguments that follow. */
    private static String call(CustomLoader loader, String[] request) throws Exception {
        Class<?> c = Class.forName(request[1], true, loader);
        int count = request.length - 3;
        for (Method m : c.getMethods()) {
            if (m.getName().equals(request[2]) && m.getParameterCount() == count
                    && Modifier.isStatic(m.getModifiers())) {
                Object[] args = new Object[count];
                for (int i = 0; i < count; i++)
                    args[i] = convert(m.getParameterTypes()[i], request[i + 3]);
                return String.valueOf(m.invoke(null, args));
            }
        }
        throw new NoSuchMethodException(request[1] + "." + request[2] + " with " + count + " parameters");
    }

    /** Converts arg to a type that MapleException accepts. */
    private static Object convert(Class<?> type, String arg) {
        Class<?> t = MethodType.methodType(type).wrap().returnType();
        if (t == String.class)
            return arg;
        if (t == Boolean.class && (arg.equals("true") || arg.equals("false")))
            return Boolean.valueOf(arg);
        if (t == Character.class && arg.length() == 1)
            return arg.charAt(0);
        if (t == Byte.class)
            return Byte.valueOf(arg);
        if (t == Short.class)
            return Short.valueOf(arg);
        if (t == Integer.class)
            return Integer.valueOf(arg);
        if (t == Long.class)
            return Long.valueOf(arg);
        if (t == Float.class)
            return Float.valueOf(arg);
        if (t == Double.class)
            return Double.valueOf(arg);
        throw new IllegalArgumentException("cannot convert " + arg + " to " + type.getName());
    }
}
