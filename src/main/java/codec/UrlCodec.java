/*
 * Encodes and decodes text with the JDK's URLEncoder and URLDecoder, with the charset fixed so
 * callers need not handle the checked exception.
 */
package codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** UTF-8 URL encoding of query keys and values (form encoding: a space is "+"). */
public final class UrlCodec {
    private UrlCodec() {
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this catch is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
