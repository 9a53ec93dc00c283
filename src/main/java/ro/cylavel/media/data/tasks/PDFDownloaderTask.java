/*
 * Downloads the file at the URL given as the first execute argument into a path under the external
 * storage's Download folder, then, on the UI thread, hands that file to a listener and shows a
 * toast with its path. setDownloadFilePath and setOnLoadListener must be called before execute,
 * since doInBackground and onPostExecute both read the path field and onPostExecute reads the
 * listener. Any exception during the download makes doInBackground return null, and then neither
 * the listener nor the toast is triggered.
 */
package ro.cylavel.media.data.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ro.cylavel.App;
import ro.cylavel.R;

public class PDFDownloaderTask extends AsyncTask<String, String, String> {
    /**
     * Relative to the external storage root; used as is if setDownloadFilePath is never called.
     */
    private String mDownloadFilePath = "Download/cylavel_awb.pdf";

    private OnLoadFileListener mOnLoadListener;

    public void setOnLoadListener(final OnLoadFileListener listener) {
        mOnLoadListener = listener;
    }

    public void setDownloadFilePath(final String filePath){
        // The given name always goes into the Download folder, so "awb.pdf" becomes
        // "Download/awb.pdf".
        mDownloadFilePath = "Download/" + filePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... arg0) {
        try {

            File directory = Environment.getExternalStorageDirectory();
            File file = new File(directory, mDownloadFilePath);

            // Only the first execute argument is read.
            URL url = new URL(arg0[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = c.getInputStream();

            // Copies in 4096-byte chunks until read returns -1 at end of stream; only len1 bytes
            // are written because a read may fill the buffer partly.
            byte[] buffer = new byte[4096];
            int len1 = 0;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();
            c.disconnect();
            // A non-null result is what tells onPostExecute the download succeeded.
            return file.getPath();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(String unused) {
        // Rebuilds the same location from the storage root and mDownloadFilePath instead of using
        // the returned path string.
        String path = Environment.getExternalStorageDirectory().toString();
        String pathDir = path + "/" +  mDownloadFilePath;

        // A null result means the download failed; without a listener there is nobody to receive
        // the file, and no toast is shown either.
        if (mOnLoadListener != null && unused != null) {
            File f = new File(pathDir);
            mOnLoadListener.onLoad(f);
            Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.pdf_downloaded, pathDir),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnLoadFileListener {
        void onLoad(File pdf);
    }
}
