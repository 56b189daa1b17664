// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** One request: its query parameters, its body and the user logged in under its token. */
public class Call {

    /** Refuses a request with an error code, a message and optional data. */
    public static class Failure extends RuntimeException {
        public final int error;
        public final Object data;

        public Failure(int error, String message) {
            this(error, message, null);
        }

        public Failure(int error, String message, Object data) {
            super(message);
            this.error = error;
            this.data = data;
        }
    }

    public final Map<String, String> query;
    public final String action;
    public final String token;
    public final String bodyText;
    /** The body's bytes and its Content-Type ("" when absent); a multipart upload is read from these. */
    public final byte[] raw;
    public final String contentType;
    /** Set after the token check; null when nobody is logged in under the token. */
    public Account user;

    Call(Map<String, String> query, byte[] raw, String contentType) {
        this.query = query;
        this.action = param("s");
        this.token = param("token");
        this.raw = raw;
        this.contentType = contentType == null ? "" : contentType;
        this.bodyText = new String(raw, StandardCharsets.UTF_8);
    }

    /** A multipart/form-data body (uploadImage), which the app signs over "". */
    public boolean isMultipart() {
        return contentType.startsWith("multipart/");
    }

    /** A query parameter, "" when absent. */
    public String param(String name) {
        return query.getOrDefault(name, "");
    }

    /** The content of a body that is a JSON string literal (a @Body String), else null. */
    public String stringLiteral() {
        if (!bodyText.trim().startsWith("\"")) return null;
        try {
            return JsonParser.parseString(bodyText).getAsString();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }

    /** The body as JSON (the decoded content of a string body), or null when empty. */
    public JsonElement json() {
        String literal = stringLiteral();
        String text = literal != null ? literal : bodyText;
        return text.isBlank() ? null : JsonParser.parseString(text);
    }

    /** The body as a JSON object, {} when it is empty or not an object. */
    public JsonObject body() {
        JsonElement json = json();
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** A body member as a string, "" when absent or null. */
    public String str(String name) {
        JsonElement e = body().get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
