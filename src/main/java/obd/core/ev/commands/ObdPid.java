package obd.core.ev.commands;

import app.vehicle.response.BusErrorException;
import app.vehicle.response.BusInitErrorException;
import app.vehicle.response.CanErrorException;
import app.vehicle.response.Err94Exception;
import app.vehicle.response.GenericErrorException;
import app.vehicle.response.NoDataException;
import app.vehicle.response.PatternResponseException;
import app.vehicle.response.ResponseException;
import app.vehicle.response.ResponseReadException;
import app.vehicle.response.StoppedException;
import app.vehicle.response.TimeoutException;
import app.vehicle.response.UnableToConnectException;
import app.vehicle.response.UnknownResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One exchange with the ELM327 adapter: run() writes the command, reads the reply up to the '>'
 * prompt, throws the response exception that the reply calls for, turns the reply into ints and
 * lets the subclass parse them. The command families under other names (app.obd.ObdPid,
 * obd.ObdPid, ...) extend this class and map their own member names onto it.
 */
public abstract class ObdPid {

    // ELM replies can be slow; the Bluetooth socket has no read timeout of its own
    private static final long TIMEOUT_MILLIS = 3000;

    protected final String command;
    protected long startTime;
    /** Read by the odometer and speed commands; the app keeps them metric, the pages convert. */
    protected boolean imperial;
    protected List<String> units = new ArrayList<>(Arrays.asList(""));
    protected List<String> labels = new ArrayList<>(Arrays.asList(""));
    /** The reply, one int per hex token: with headers on each CAN line gives 9 entries. */
    protected final ArrayList<Integer> buffer = new ArrayList<>();
    protected String rawResponse;

    private final StringBuilder reply = new StringBuilder();

    public ObdPid(String command) {
        this.command = command;
    }

    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        start(in, out);
        readResponse(in);
        checkForErrors();
        fillBuffer();
        parse();
    }

    /**
     * Sends the request. What a former request left unread (a reply that came after its
     * timeout) is dropped first.
     */
    public void start(InputStream in, OutputStream out) throws IOException, InterruptedException {
        startTime = System.currentTimeMillis();
        in.skip(in.available());
        reply.setLength(0);
        writeRequest(out);
        readEcho(in);
    }

    protected void writeRequest(OutputStream out) throws IOException {
        out.write((command + "\r").getBytes());
        out.flush();
    }

    /**
     * While the adapter still echoes (before AT E0) it first sends the command back; that copy is
     * dropped. The first character that differs from it starts the reply.
     */
    protected void readEcho(InputStream in) throws IOException, InterruptedException {
        String echo = command + "\r";
        for (int i = 0; i < echo.length(); i++) {
            char c = readChar(in);
            reply.append(c);
            if (c != echo.charAt(i)) {
                return;
            }
        }
        reply.setLength(0);
    }

    protected void readResponse(InputStream in) throws IOException, InterruptedException {
        while (reply.length() == 0 || reply.charAt(reply.length() - 1) != '>') {
            reply.append(readChar(in));
        }
        rawResponse = reply.substring(0, reply.length() - 1).trim();
    }

    /** Waits for the next character until the deadline, polling, since a read may block forever. */
    protected char readChar(InputStream in) throws IOException, InterruptedException {
        while (in.available() == 0) {
            if (System.currentTimeMillis() - startTime > TIMEOUT_MILLIS) {
                throw new TimeoutException();
            }
            Thread.sleep(5);
        }
        int c = in.read();
        if (c < 0) {
            throw new ResponseReadException("end of stream");
        }
        return (char) c;
    }

    /** The specific errors come before GenericErrorException, whose "ERROR" is in several. */
    protected void checkForErrors() {
        if (rawResponse == null) {
            return;
        }
        ResponseException[] errors = {new UnableToConnectException(), new BusInitErrorException(),
                new BusErrorException(), new CanErrorException(), new Err94Exception(), new NoDataException(),
                new StoppedException(), new UnknownResponseException(), new GenericErrorException()};
        for (ResponseException error : errors) {
            if (error.matchesResponse(rawResponse)) {
                error.setCommand(command);
                throw error;
            }
        }
        // A negative reply is one frame "<id> 03 7F <service> <code>": its payload is tested alone
        for (String line : rawResponse.split("\r")) {
            String[] t = line.trim().split("\\s+");
            PatternResponseException notSupported = new PatternResponseException();
            if (notSupported.matchesResponse(t.length >= 5 && t[1].equals("03") ? t[2] + t[3] + t[4] : line)) {
                notSupported.setCommand(command);
                throw notSupported;
            }
        }
    }

    protected void fillBuffer() {
        buffer.clear();
        for (String token : rawResponse.split("\\s+")) {
            try {
                buffer.add(Integer.parseInt(token, 16));
            } catch (NumberFormatException e) {
                throw new ResponseReadException(rawResponse);
            }
        }
    }

    protected abstract void parse();

    public abstract String getName();

    public abstract ArrayList<String> getValues();

    public ArrayList<String> getUnits() {
        return new ArrayList<>(units);
    }

    /** The ObdParameter descriptions of the values, in the same order. */
    public ArrayList<String> getLabels() {
        return new ArrayList<>(labels);
    }

    public boolean isValid() {
        return true;
    }

    public String getResponse() {
        return rawResponse;
    }
}
