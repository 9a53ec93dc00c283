/*
 * Streams a multipart body straight into the connection. The constructor opens the connection and
 * fixes the boundary, each add call writes one whole part in call order, and finish writes the
 * closing boundary and reads the reply. All parts must be added before finish, which runs once,
 * because it closes the writer and the body with it.
 */
package ro.cylavel.utilities.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * A multipart/form-data POST over HttpURLConnection: form fields and file parts are written as
 * they are added, and finish() sends the request and returns the response body.
 */
public class UploadUtility {
    private static final String LINE_FEED = "\r\n";

    private final String mBoundary;
    private final String mCharset;
    private final HttpURLConnection mConnection;
    private final OutputStream mOutputStream;
    private final PrintWriter mWriter;

    /**
     * The file path is not read here: the caller adds the file with addFilePart. The params are
     * not written either; the caller adds them with addFormField(s).
     */
    public UploadUtility(String filePath, String requestURL, String charset,
                         HashMap<String, String> params) throws IOException {
        mCharset = charset;
        // Time-based boundary, e.g. a clock of 12345 gives ===12345===; the header and every part
        // must use this same value.
        mBoundary = "===" + System.currentTimeMillis() + "===";

        mConnection = (HttpURLConnection) new URL(requestURL).openConnection();
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setRequestMethod("POST");
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        // Obtaining the output stream connects, so every request property has to be set before
        // this line.
        mOutputStream = mConnection.getOutputStream();
        // Auto-flush on a PrintWriter acts only on println, printf and format, never on append,
        // hence the explicit flush calls below.
        mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, charset), true);
    }

    public void addFormFields(HashMap<String, String> params) {
        if (params == null) return;
        for (String key : params.keySet()) {
            addFormField(key, params.get(key));
        }
    }

    public void addFormField(String name, String value) {
        mWriter.append("--").append(mBoundary).append(LINE_FEED);
        mWriter.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        mWriter.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE_FEED);
        mWriter.append(LINE_FEED);
        // A null value becomes an empty field instead of the text null.
        mWriter.append(value == null ? "" : value).append(LINE_FEED);
        mWriter.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        mWriter.append("--").append(mBoundary).append(LINE_FEED);
        mWriter.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // Guessed from the extension, e.g. photo.jpg gives image/jpeg; unknown extensions fall
        // back to application/octet-stream.
        String contentType = HttpURLConnection.guessContentTypeFromName(fileName);
        mWriter.append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType).append(LINE_FEED);
        mWriter.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        mWriter.append(LINE_FEED);
        // The headers must leave the writer's buffer before raw bytes go to mOutputStream, or they
        // would land after the file.
        mWriter.flush();

        // Copied in 4096-byte chunks, so a large file is never held whole in memory; the file
        // stream closes even if a read throws.
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, bytesRead);
            }
        }
        mOutputStream.flush();
        // This CRLF ends the part, so the next boundary starts on its own line.
        mWriter.append(LINE_FEED);
        mWriter.flush();
    }

    /**
     * Closes the body and reads the reply; a status other than 200 throws an IOException.
     */
    public String finish() throws IOException {
        mWriter.append("--").append(mBoundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the connection's output stream, which ends the request
        // body.
        mWriter.close();

        int status = mConnection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            mConnection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }

        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(mConnection.getInputStream(), mCharset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            mConnection.disconnect();
        }
        return response.toString();
    }
}
