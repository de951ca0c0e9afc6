/*
 * Runs HTTP requests and hands each reply body, as a string, to a ResponseCallback on the main
 * thread. post, get and the two postMultipart overloads choose a content type and a Body that
 * writes the payload, then pass them to execute. execute queues the work on one static daemon
 * thread shared by all instances, and send opens the connection, writes any payload and reads the
 * success or error stream as UTF-8. An exception on the way is turned by failure into a JSON
 * failure reply instead of reaching the caller.
 */
package app.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.ResponseCallback;

/**
 * HTTP client of the models. Requests run one at a time on a background thread, so the reply
 * bodies, whatever the HTTP status, reach callback.onResponse on the main thread in the order the
 * requests were sent. When no reply arrives at all, the callback gets the failure envelope the
 * parsers read: {"success":false,"message":["..."]}.
 */
public class ApiClient
{
    /**
     * A single-thread executor runs queued tasks one after another in submission order; because it
     * is static, all instances share this one queue, and the daemon flag keeps the thread from
     * holding the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    /**
     * execute posts each finished reply through this handler, which is what puts onResponse on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context)
    {
        this.context = context;
    }

    /**
     * Posts params form-encoded. The flag is false at every call and changes nothing.
     */
    public void post(ResponseCallback callback, String url, ContentValues params, boolean flag)
    {
        // The form is encoded here, on the caller's thread, so changes made to params after this
        // call do not alter what is sent.
        final byte[] body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
        execute(callback, url, "application/x-www-form-urlencoded; charset=UTF-8", out -> out.write(body));
    }

    public void get(ResponseCallback callback, String url)
    {
        // A null Body leaves the connection on its default GET method with no payload; the null
        // content type is then never read.
        execute(callback, url, null, null);
    }

    /**
     * Sends params and one file (part "file", named name) as multipart. A null file sends the
     * fields only.
     */
    public void postMultipart(ResponseCallback callback, String url, String name, File file, ContentValues params)
    {
        HashMap<String, File> files = new HashMap<>();
        HashMap<String, String> names = new HashMap<>();
        if (file != null)
        {
            files.put("file", file);
            // names maps a part key to the filename sent for it; when name is null, the file's own
            // name is used.
            names.put("file", name != null ? name : file.getName());
        }
        multipart(callback, url, files, names, params);
    }

    /**
     * Sends params and every file of the map as multipart; each key is the part name.
     */
    public void postMultipart(ResponseCallback callback, String url, HashMap<String, File> files, ContentValues params)
    {
        // An empty names map makes multipart fall back to each file's own name.
        multipart(callback, url, files, new HashMap<String, String>(), params);
    }

    private void multipart(ResponseCallback callback, String url, final Map<String, File> files,
                           final Map<String, String> names, ContentValues params)
    {
        // "----" plus the 32 hex digits of a random UUID without its dashes gives a boundary that
        // is unlikely to occur in the fields or the file bytes.
        final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // Fields and files are copied now, so the lambda that later runs on the worker thread
        // reads these copies; a null files map becomes an empty one.
        final Map<String, String> fields = toStrings(params);
        final Map<String, File> parts = files != null ? new HashMap<>(files) : new HashMap<String, File>();
        // The body is written in this order: one part per field, one part per non-null file, then
        // the closing delimiter.
        execute(callback, url, "multipart/form-data; boundary=" + boundary, out -> {
            for (Map.Entry<String, String> field : fields.entrySet())
            {
                // Each field part is the delimiter line, a Content-Disposition with the field
                // name, a blank line, the value and a CRLF, all in UTF-8.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> part : parts.entrySet())
            {
                File file = part.getValue();
                if (file == null)
                    continue;
                String fileName = names.containsKey(part.getKey()) ? names.get(part.getKey()) : file.getName();
                // The type is guessed from the file name's extension, for example "design.jpg"
                // gives image/jpeg; when no guess is found, the part is labelled
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(fileName);
                // Double quotes are removed from the file name so it cannot end the filename="..."
                // value early.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + fileName.replace("\"", "") + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                // The file is opened only while the body is being written on the worker thread; if
                // it is missing, the exception surfaces through execute as the failure reply.
                try (InputStream in = new FileInputStream(file))
                {
                    copy(in, out);
                }
                write(out, "\r\n");
            }
            // The final delimiter carries two trailing dashes, which marks the end of the
            // multipart body.
            write(out, "--" + boundary + "--\r\n");
        });
    }

    /**
     * Writes one request's payload to the connection's output stream; a null Body means the
     * request is a GET.
     */
    private interface Body
    {
        void writeTo(OutputStream out) throws IOException;
    }

    private void execute(final ResponseCallback callback, final String url, final String contentType, final Body body)
    {
        EXECUTOR.execute(() -> {
            String response;
            try
            {
                response = send(url, contentType, body);
            } catch (Exception e)
            {
                // Any exception, such as a malformed URL, a timeout or a refused connection, is
                // replaced by the failure envelope, so the callback receives a reply string
                // instead of the error.
                response = failure(e);
            }
            final String reply = response;
            mainHandler.post(() -> callback.onResponse(reply));
        });
    }

    private static String send(String url, String contentType, Body body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            // A connect that takes over 15 s, or a read that stalls for over 60 s, throws a
            // timeout, which execute turns into the failure reply.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null)
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // The try-with-resources closes the output stream before getResponseCode is
                // called, which completes the request body.
                try (OutputStream out = connection.getOutputStream())
                {
                    body.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more the error stream is read, so a server error body, for
            // example a 404 carrying JSON, reaches the callback in the same way a success does.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream returns null when the server sent no body; that case is reported as a
            // connection failure.
            if (in == null)
                throw new IOException("HTTP " + status);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try
            {
                copy(in, buffer);
            } finally
            {
                in.close();
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return buffer.toString("UTF-8");
        } finally
        {
            // The connection is disconnected in finally, both after a normal read and after an
            // exception.
            connection.disconnect();
        }
    }

    /**
     * Builds {"success":false,"message":[<the localized error_connection text>]}; the exception
     * itself is used only in the fallback below.
     */
    private String failure(Exception e)
    {
        try
        {
            JSONObject reply = new JSONObject();
            reply.put("success", false);
            reply.put("message", new JSONArray().put(context.getString(com.chapSohrabi.R.string.error_connection)));
            return reply.toString();
        } catch (Exception ignored)
        {
            // The fallback reply puts the exception's simple class name in the message, for
            // example ["SocketTimeoutException"].
            return "{\"success\":false,\"message\":[\"" + e.getClass().getSimpleName() + "\"]}";
        }
    }

    private static Map<String, String> toStrings(ContentValues params)
    {
        // A LinkedHashMap keeps the ContentValues iteration order; a null value becomes "" and
        // null params give an empty map.
        Map<String, String> map = new java.util.LinkedHashMap<>();
        if (params != null)
        {
            for (Map.Entry<String, Object> entry : params.valueSet())
                map.put(entry.getKey(), entry.getValue() != null ? String.valueOf(entry.getValue()) : "");
        }
        return map;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's order, for example name "a b" and
     * qty 2 give "name=a+b&qty=2".
     */
    private static String encodeForm(ContentValues params)
    {
        StringBuilder form = new StringBuilder();
        try
        {
            for (Map.Entry<String, String> field : toStrings(params).entrySet())
            {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (IOException e)
        {
            // The UTF-8 charset is supported by every Java platform, so this rethrow is not
            // expected to run.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private static void write(OutputStream out, String text) throws IOException
    {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here, because the
        // callers close them.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
