/*
 * Stand-in for the ELM327 OBD-II adapter (a device): it answers the AT commands the app sends and
 * answers data requests from a response table, over TCP on 127.0.0.1 or over any stream pair
 * (such as a Bluetooth socket's under Robolectric).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The response table is a text file. A line "> HEADER REQUEST" (e.g. "> 7E4 22 01 01": the header
 * set by AT SH, then the request) starts an entry, and the lines after it are the reply as the
 * adapter prints it with headers and spaces on. "> MA" holds the frames the CAN monitor (AT MA)
 * shows. Lines starting with '#' are comments. A request that is not in the table gets NO DATA.
 * The adapter serves one link at a time, like the device.
 */
public class Elm327Adapter {

    private final Map<String, List<String>> table = new HashMap<>();
    private ServerSocket server;
    private boolean echo;
    private boolean lineFeeds;
    private boolean headers;
    private String header;
    private String receiveAddress;

    public Elm327Adapter(Path tableFile) throws IOException {
        List<String> reply = null;
        for (String line : Files.readAllLines(tableFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith(">")) {
                table.put(compact(line.substring(1)), reply = new ArrayList<>());
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                reply.add(line);
            }
        }
    }

    /** Starts it from the command line: java standin.Elm327Adapter TABLE PORT */
    public static void main(String[] args) throws Exception {
        int port = new Elm327Adapter(Paths.get(args[0])).listen(Integer.parseInt(args[1]));
        System.out.println("ELM327 stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /**
     * Serves TCP clients on 127.0.0.1 at the port (0 takes a free one), one after another, on a
     * background thread. Returns the port.
     */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        background(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    serve(client.getInputStream(), client.getOutputStream());
                } catch (IOException e) {
                    // the client left or the server closed
                }
            }
        });
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Serves one stream pair on a background thread until its input ends. */
    public void serveInBackground(InputStream in, OutputStream out) {
        background(() -> {
            try {
                serve(in, out);
            } catch (IOException e) {
                // the link is gone
            }
        });
    }

    /** Serves one link until its input ends: the adapter starts as after AT Z. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        reset();
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '\r') {
                answer(line.toString(), in, out);
                line.setLength(0);
            } else if (c != '\n') {
                line.append((char) c);
            }
        }
    }

    private void reset() {
        echo = true;
        lineFeeds = true;
        headers = false;
        header = "7DF";
        receiveAddress = null;
    }

    private void answer(String sent, InputStream in, OutputStream out) throws IOException {
        if (echo) {
            write(out, sent + eol());
        }
        String command = compact(sent);
        List<String> reply;
        if (command.startsWith("AT")) {
            reply = at(command.substring(2), in, out);
        } else {
            reply = shown(table.get(header + command));
            if (reply.isEmpty()) {
                reply.add("NO DATA");
            }
        }
        StringBuilder text = new StringBuilder();
        for (String line : reply) {
            text.append(line).append(eol());
        }
        write(out, text.append(eol()).append('>').toString());
    }

    private List<String> at(String command, InputStream in, OutputStream out) throws IOException {
        List<String> reply = new ArrayList<>();
        if (command.equals("Z")) {
            reset();
            reply.add("ELM327 v1.5");
            return reply;
        } else if (command.matches("[ELH][01]")) {
            boolean on = command.charAt(1) == '1';
            if (command.charAt(0) == 'E') {
                echo = on;
            } else if (command.charAt(0) == 'L') {
                lineFeeds = on;
            } else {
                headers = on;
            }
        } else if (command.matches("SH[0-9A-F]{3}")) {
            header = command.substring(2);
        } else if (command.matches("CRA([0-9A-F]{3})?")) {
            receiveAddress = command.length() > 3 ? command.substring(3) : null;
        } else if (command.equals("AR")) {
            receiveAddress = null;
        } else if (command.equals("MA")) {
            monitor(in, out);
            return reply;
        } else if (!command.matches("ST[0-9A-F]{1,2}|SP[0-9A-C]|FCSH[0-9A-F]{3}|FCSD[0-9A-F]{2,10}|FCSM[0-2]")) {
            reply.add("?");
            return reply;
        }
        reply.add("OK");
        return reply;
    }

    /** Prints the bus frames that pass the receive address until any character arrives. */
    private void monitor(InputStream in, OutputStream out) throws IOException {
        List<String> frames = shown(table.get("MA"));
        while (in.available() == 0) {
            for (String frame : frames) {
                write(out, frame + eol());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        in.read();
    }

    /** The lines that pass the AT CRA filter, without their CAN id while headers are off. */
    private List<String> shown(List<String> lines) {
        List<String> shown = new ArrayList<>();
        for (String line : lines == null ? new ArrayList<String>() : lines) {
            String id = line.split(" ")[0];
            if (receiveAddress == null || receiveAddress.equalsIgnoreCase(id)) {
                shown.add(headers ? line : line.substring(id.length()).trim());
            }
        }
        return shown;
    }

    private String eol() {
        return lineFeeds ? "\r\n" : "\r";
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String compact(String text) {
        return text.replaceAll("\\s", "").toUpperCase();
    }

    private static void background(Runnable job) {
        Thread thread = new Thread(job, "elm327-standin");
        thread.setDaemon(true);
        thread.start();
    }
}
