/*
 * Looks up to ten stations near a latitude and longitude from a remote JSON service over HTTPS,
 * and reports the outcome on the default EventBus. fetchNearbyStations posts NET_SENDING, then on
 * a new thread decodes the stored endpoint and API key, builds the query string and calls fetch
 * for a GET request. The body is parsed as a JSONArray and posted, through a Handler bound to the
 * calling thread, as an ArrayPayload followed by NET_IDLE. If parsing fails, it posts an
 * ArrayPayload holding null followed by NET_ERROR. A single instance is kept in a static field.
 */
package app.net.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.net.model.ArrayPayload;
import app.net.model.StateHolder;
import app.security.DebugLogger;
import app.security.StringDecrypter;
import app.vehicle.codes.NetworkState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches nearby stations from a remote JSON service and posts the result on the event bus.
 */
public class StationFinder {
    private static final String logTag = StationFinder.class.getName();
    private static final StringDecrypter cipher = new StringDecrypter();
    private static String encodedBaseUrl = "l4qJjIjA1teZmZidnZOFmYLAgpyOhJqclYOAkI6Dkc6wrLrzqb+vvaWlsA==";
    /**
     * fetchNearbyStations decodes the endpoint and key with cipher.decode on each request.
     */
    private static String encodedEndpoint = "l4qJjIjA1teWhpzanIKUnoyGjJ6Mj4SJl8iMi8yU0s+vsbQ=";
    private static String encodedApiKey = "m8hYap1TbFjfhiOHgi/JkbyiiLOI02kE8MXoqrHY5IY+0T8c";
    private static StationFinder instance;
    private DebugLogger logger = DebugLogger.getInstance();
    /**
     * Both timeouts are in milliseconds: 20 seconds to read and 30 seconds to connect.
     */
    private int readTimeoutMs = 20000;
    private int connectTimeoutMs=30000;
    private SharedPreferences preferences;
    private Context context;

    protected StationFinder(Context ctx)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        context = ctx;
    }

    /**
     * Returns the whole body with line breaks removed, since readLine strips them. Returns an
     * empty string when the status is not 200 or an exception is caught, so the caller sees the
     * same result for both.
     */
    private String fetch (String url, String args)
    {
        InputStream is = null;
        BufferedReader br = null;
        URL realUrl = null;
        String response = "";
        HttpsURLConnection conn = null;

        try {
            // url and args are joined as they are, so args must begin with the "?" query
            // separator.
            realUrl = new URL(url + args);
            conn = (HttpsURLConnection) realUrl.openConnection();


            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setReadTimeout(readTimeoutMs);
            conn.setConnectTimeout(connectTimeoutMs);
            conn.connect();

            logger.logDebug(logTag,"getting from server");

            int status = conn.getResponseCode();

            switch (status) {
                case 200:
                    is = conn.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    br = new BufferedReader(new InputStreamReader(is));
                    while ((response = br.readLine()) != null) {
                        builder.append(response);
                    }
                    response = builder.toString();
                    logger.logDebug(logTag,"response from server = " + response);

            }

        }
        catch (Exception e)

        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null ){
                try{
                    is.close();
                } catch (IOException ioe) {ioe.printStackTrace();}



            }
            if (br != null){
                try{
                    br.close();
                } catch (IOException ioe) {ioe.printStackTrace();}


            }
            // Also releases the error stream of a status other than 200, which is never read.
            if (conn != null) {
                conn.disconnect();
            }

        }



        return response;

    }

    /**
     * Only the context from the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static StationFinder getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new StationFinder(context);

        }
        return instance;
    }

    public void fetchNearbyStations(final double latitude, final double longitude)
    {
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one. All result events are delivered back on that thread.
        final Handler handler = new Handler();
        EventBus.getDefault().post(new StateHolder(NetworkState.NET_SENDING));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = cipher.decode(encodedEndpoint, false);
                    String apiKey = cipher.decode(encodedApiKey, false);
                    String paramTemplate = "?output=json&key=%s&maxresults=10&statustypeid=10,20,50,75&distanceunit=km&compact=true&verbose=false&latitude=%s&longitude=%s";
                    // Double.toString ignores the default locale, so the coordinates always use a
                    // dot as the decimal separator, for example 52.5 and never 52,5.
                    String params = String.format(paramTemplate, apiKey,
                            Double.toString(latitude),
                            Double.toString(longitude));
                    String resp = fetch(url, params);
                    // An empty string from fetch makes this throw JSONException, so a non-200
                    // response or a failed request ends in the NET_ERROR branch below.
                    final JSONArray jsonArr = new JSONArray(resp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ArrayPayload(jsonArr));
                            EventBus.getDefault().post(new StateHolder(NetworkState.NET_IDLE));
                        }
                    });

                } catch (JSONException jex) {
                    jex.printStackTrace();
                    // Subscribers receive an ArrayPayload holding null alongside NET_ERROR, so
                    // they must handle a null array.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ArrayPayload(null));
                            EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                        }
                    });
                }
            }
        }).start();
    }


}
