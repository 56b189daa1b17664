// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pictures uploaded by uploadImage (kept, never served) and the feedback users sent. */
public class Uploads {

    /** One part of a multipart/form-data body. */
    public static class Part {
        public final String name;
        public final String filename;
        public final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private final Map<String, byte[]> images = new LinkedHashMap<>();
    /** Feedback {id, user_id, content, phone, images (paths), create_time}, oldest first. */
    public final List<JsonObject> feedback = new ArrayList<>();

    /** Keeps the picture and returns the path the app sends back in images. */
    public synchronized String addImage(String filename, byte[] bytes) {
        int dot = filename.lastIndexOf('.');
        String path = "/uploads/images/" + (images.size() + 1) + (dot < 0 ? ".jpg" : filename.substring(dot));
        images.put(path, bytes);
        return path;
    }

    /** The bytes uploaded under this path, or null. */
    public synchronized byte[] image(String path) {
        return images.get(path);
    }

    /** The part with this form name in a multipart/form-data call, or null when there is none. */
    static Part part(Call call, String name) {
        String boundary = null;
        for (String param : call.contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) boundary = param.substring(9).replace("\"", "");
        }
        if (boundary == null) return null;
        byte[] body = call.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return null;
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) return null;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String partName = null;
            String filename = "";
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                partName = attribute(line, "name");
                String file = attribute(line, "filename");
                if (file != null) filename = file;
            }
            if (name.equals(partName)) {
                // The part ends with CRLF before the next delimiter.
                return new Part(partName, filename, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            at = next;
        }
        return null;
    }

    private static String attribute(String header, String name) {
        for (String param : header.split(";")) {
            param = param.trim();
            if (param.startsWith(name + "=")) return param.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
