/*
 * Parses a JSON object into a RetryResponse that holds one wait time in milliseconds; create
 * builds the RetryResponseImpl value class.
 */
package delay;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

public abstract class RetryResponse {
  public abstract long getNextRequestWaitMillis();

  static RetryResponse create(long nextRequestWaitMillis) {
    return new RetryResponseImpl(nextRequestWaitMillis);
  }

  /**
   * Returns at the first nextRequestWaitMillis key and skips every other value. The finally block
   * closes the reader on every path. Throws IOException if the object ends without that key.
   */
  public static RetryResponse parse(Reader input) throws IOException {
    JsonReader reader = new JsonReader(input);
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        if (reader.nextName().equals("nextRequestWaitMillis")) {
          JsonToken token = reader.peek();
          long value;
          // Accepts the wait as either a JSON string or a number; a non-numeric string throws
          // NumberFormatException.
          if (token == JsonToken.STRING) {
            String stringValue = reader.nextString();
            value = Long.parseLong(stringValue);
          } else {
            value = reader.nextLong();
          }
          return RetryResponse.create(value);
        } else {
          reader.skipValue();
        }
      }
      throw new IOException("Response is missing nextRequestWaitMillis field.");
    } finally {
      reader.close();
    }
  }
}
