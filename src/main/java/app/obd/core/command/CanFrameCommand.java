package app.obd.core.command;

import app.security.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Listens for a frame the car broadcasts: starts the adapter's CAN monitor (AT MA), keeps the
 * first line that matches the given regex, then stops the monitor. The kept line ("4F0 b0 .. b7")
 * is the response, so dataBytes holds the CAN id and then the 8 bytes.
 */
public abstract class CanFrameCommand extends ObdPid {

    protected final DebugLogger logger = DebugLogger.getInstance();
    protected final String logTag = getClass().getName();
    private final Pattern frame;

    public CanFrameCommand(String frameRegex) {
        super("AT MA");
        frame = Pattern.compile(frameRegex);
    }

    @Override
    public void start(InputStream in, OutputStream out) throws IOException, InterruptedException {
        super.start(in, out);
        String line = "";
        while (!frame.matcher(line).matches()) {
            StringBuilder next = new StringBuilder();
            for (char c = readChar(in); c != '\r'; c = readChar(in)) {
                next.append(c);
            }
            line = next.toString().trim();
        }
        rawResponse = line;
        // Any character stops the monitor; what the adapter prints then, up to its prompt, is dropped
        out.write('\r');
        out.flush();
        while (readChar(in) != '>') {
        }
    }

    /** An echo of AT MA is a line that does not match, so it is skipped with the others. */
    @Override
    protected void readEcho(InputStream in) {
    }

    @Override
    protected void readResponse(InputStream in) {
    }
}
