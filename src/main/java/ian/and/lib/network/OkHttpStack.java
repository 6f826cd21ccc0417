/*
 * Volley's HurlStack, with createConnection taking each HttpURLConnection from one OkUrlFactory.
 * The factory is built in the constructor over an OkHttpClient whose hostname verifier is a
 * NullHostNameVerifier.
 */
package ian.and.lib.network;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley stack that opens its connections through OkHttp.
 */
public class OkHttpStack extends HurlStack {
    private final OkUrlFactory urlFactory;

    public OkHttpStack() {
        OkHttpClient client = new OkHttpClient();
        client.setHostnameVerifier(new NullHostNameVerifier());
        urlFactory = new OkUrlFactory(client);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return urlFactory.open(url);
    }
}
