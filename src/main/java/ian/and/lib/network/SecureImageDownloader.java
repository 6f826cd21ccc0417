/*
 * Lets BaseImageDownloader build each connection, then sets a new NullHostNameVerifier as the
 * hostname verifier on HTTPS connections.
 */
package ian.and.lib.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Image downloader whose HTTPS connections use NullHostNameVerifier.
 */
public class SecureImageDownloader extends BaseImageDownloader {

    public SecureImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // Plain HTTP connections are returned as built.
        if (conn instanceof HttpsURLConnection)
            ((HttpsURLConnection) conn).setHostnameVerifier(new NullHostNameVerifier());
        return conn;
    }
}
