/*
 * Lazily builds one Volley RequestQueue. The queue caches to disk in a volley folder under the app
 * cache directory. It is started at once, so requests passed to addToRequestQueue are dispatched
 * from the moment the instance exists.
 */
package ro.cylavel.utilities.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import ro.cylavel.App;

/**
 * The app-wide Volley queue, built on the application context.
 */
public class NetworkSingleton {

    private static NetworkSingleton sInstance;

    private final RequestQueue mRequestQueue;

    private NetworkSingleton() {
        // Assembled from HurlStack directly, as Volley.newRequestQueue would do on API 9+.
        File cacheDir = new File(App.getAppContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two queues.
     */
    public static synchronized NetworkSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkSingleton();
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
