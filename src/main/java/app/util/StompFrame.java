/*
 * Models a STOMP frame as a command, a header list and a body, and converts between that form and
 * the wire text. parse reads the command and headers line by line and the body up to the NUL
 * terminator; serialize writes the same layout back. getHeader returns the first value for a key.
 */
package app.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.naiksoftware.stomp.StompHeader;

public class StompFrame {

    private final String command;
    private final String body;
    private final List headers;

    public StompFrame(String command, List headers, String body) {
        this.command = command;
        this.headers = headers;
        this.body = body;
    }

    /**
     * A header line matches only when its key and value both lack colons and whitespace. So
     * "destination:/topic/a" matches, but "content-type:text/plain; charset=utf-8" does not.
     */
    private static final Pattern HEADER_PATTERN = Pattern.compile("([^:\\s]+)\\s*:\\s*([^:\\s]+)");

    public static StompFrame parse(String raw) {
        // Null or blank input yields an UNKNOWN frame whose body is the raw text.
        if(raw == null || raw.trim().isEmpty())
            return new StompFrame("UNKNOWN", null, raw);
        Scanner sc = new Scanner(new StringReader(raw));
        sc.useDelimiter("\\n");

        String command = sc.next();
        List headers = new ArrayList();

        Matcher m;
        // Header reading stops at the first line that does not fully match, such as the blank
        // separator line.
        while (sc.hasNext(HEADER_PATTERN)) {
            m = HEADER_PATTERN.matcher(sc.next());
            // find must run before group can be read; the hasNext check guarantees a match.
            m.find();
            headers.add(new StompHeader(m.group(1), m.group(2)));
        }
        // Consumes the newline ending the last header line and the blank line between headers and body.
        sc.skip("\\n\\n?");

        sc.useDelimiter("\0");
        // The body is the text up to the first NUL. For "MESSAGE\ndestination:/a\n\nhi" followed
        // by NUL it is "hi"; if nothing comes before the NUL, it is null.
        String body = sc.hasNext() ? sc.next() : null;

        return new StompFrame(command, headers, body);

    }

    public String serialize()  {
        StringBuilder text = new StringBuilder();
        text.append(this.command).append('\n');
        Iterator iter = headers.iterator();
        while(iter.hasNext())  {
            StompHeader header = (StompHeader) iter.next();
            text.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }

        text.append('\n');
        if(this.body != null) {
            // For command SEND, header destination:/a and body "hi", the result is
            // "SEND\ndestination:/a\n\nhi\n\n" followed by NUL.
            text.append(this.body).append("\n\n");
        }
        text.append('\0');
        return text.toString();
    }

    public String getHeader(String key) {
        if(this.headers == null) {
            return null;
        }
        Iterator iter = this.headers.iterator();
        while(iter.hasNext()) {
            StompHeader header = (StompHeader)iter.next();
            // Keys compare case-sensitively, and the first match wins.
            if(header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String getDefaultBody() {
        return "";
    }

    public String getPayload() {
        return this.body;
    }

    public String getCommand() {
        return this.command;
    }
}
