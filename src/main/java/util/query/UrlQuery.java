package util.query;

import codec.UrlCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for URLS
 */

public abstract class UrlQuery {
    /**
     * Parses the querystring and returns a map key/value
     *
     * @param query the URL query
     * @return a map of the decoded keys and values
     */
    public static Map parseQuery(String query) {
        // Each pair is split on "&", then on "=", and the key and value are URL-decoded
        // separately. A pair with no "=" maps to an empty value, and a repeated key keeps the last
        // value.
        Map map = new HashMap();
        String[] pairs = query.split("&");
        for (String param : pairs) {
            String[] keyValue = param.split("=");
            String key = UrlCodec.decode(keyValue[0]);
            String value = keyValue.length > 1 ? UrlCodec.decode(keyValue[1]) : "";
            map.put(key, value);
        }
        return map;
    }

    /**
     * Creates a new querystring from the given map
     *
     * @param values the map containing the keys and values to encode
     * @return the querystring
     */
    public static String buildQuery(Map values) {
        StringBuilder sb = new StringBuilder();
        // Pairs come out in the map's iteration order. Keys and values must be Strings, or the
        // casts below throw.
        for (Object entry1 : values.entrySet()) {
            Map.Entry entry = (Map.Entry) entry1;
            // "&" goes only between pairs, so an empty map gives an empty string.
            if (sb.length() > 0) sb.append("&");
            sb.append(UrlCodec.encode((String) entry.getKey()));
            sb.append("=");
            sb.append(UrlCodec.encode((String) entry.getValue()));
        }
        return sb.toString();
    }
}
