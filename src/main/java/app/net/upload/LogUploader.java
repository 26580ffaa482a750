/*
 * Sends member checks and vehicle log records to an HTTPS server as JSON POSTs, and appends each
 * request body it sends to a per-session log file. getInstance builds one shared instance, whose
 * constructor prunes old upload logs and names the new one. Each network call runs on a new
 * background thread that calls post, which builds the URL from the decoded base plus a script name
 * and returns the reply text. Batch uploads re-read every row, post NetworkState events on
 * EventBus around each send, and write the row back only when the reply's COUNT is the string "1".
 */
package app.net.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.vehicle.BatteryLogDao;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.vehicle.VehicleStatus;
import app.vehicle.codes.NetworkState;
import app.net.model.StateHolder;
import app.security.AesHelper;
import app.security.DebugLogger;
import app.security.StringDecrypter;

import ev.watchdog.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {

    /**
     * Tag passed with every DebugLogger message from this class: the fully qualified class name.
     */
    private final static String logTag = LogUploader.class.getName();

    private static final StringDecrypter urlDecoder = new StringDecrypter();
    private static LogUploader instance;
    private final DebugLogger logger = DebugLogger.getInstance();
        private final SharedPreferences prefs;
        private final Context context;
        /**
         * Encoded base URL; post decodes it on each request with StringDecrypter.decode(...,
         * false) and appends the command name right after it with no separator added.
         */
        private String serverBaseUrl = "l4qJjIjA1teSgIKVh5GZlICJw4KOnsaJlJWAkJDNkYiv8Q==";
        /**
         * Timeouts are in milliseconds: 10000 is a ten-second read timeout and the 15000 below a
         * fifteen-second connect timeout.
         */
        private int readTimeoutMs = 10000;
        private int connectTimeoutMs = 15000;
        /**
         * Named once in the constructor; post appends to it, and FileWriter creates the file on
         * its first write.
         */
        private File logFile;

        /**
         * Resolves the net log folder under the public Downloads directory, prunes old upload logs
         * there, then names this session's log without writing it yet.
         */
        protected LogUploader(Context context) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;

            // The folder name comes from the shared preference, falling back to the
            // default_dirname_logging string resource when unset.
            String value = this.prefs.getString(this.context.getResources().getString(R.string.pref_other_files_dirname_option_key), this.context.getResources().getString(R.string.default_dirname_logging));
            File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File netDir = new File(dl.getAbsolutePath() + File.separator + value + File.separator + "net");

            // If the folder still cannot be created, listFiles returns null, which the null test
            // below handles.
            if (!netDir.exists()) netDir.mkdirs();
            //obtain a list of files in log folder;
            File[] files = netDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only regular files named UploadLog_... count; the names built below match,
                    // because the date pattern starts with an underscore.
                    return file.isFile() && file.getName().startsWith("UploadLog_");
                }
            });
            // keep only the 10 newest upload logs
            if (files != null) {
                // Files sort by path; all share one folder and the stamp is fixed-width and
                // year-first, so name order runs oldest to newest.
                Arrays.sort(files);
                // Keeps the last ten: with 13 logs, indexes 0 to 2 are deleted; with 10 or fewer,
                // files.length - 10 is at most 0 and nothing is deleted. This session's file is
                // named only after the listing, so it is not counted.
                for (int i = 0; i < files.length - 10; i++) {
                    files[i].delete();
                }
            }
            // Every field is zero-padded, giving a name of UploadLog_ followed by
            // yyyy_MM_dd_HH_mm_ss and .log.
            DateFormat df = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
            String date = df.format(new Date(System.currentTimeMillis()));
            String fileName = "UploadLog" + date + ".log";
            //log file for this session's uploads
            logFile = new File(netDir, fileName);

    }

    /**
     * Turns any value into a quoted SQL literal: String.valueOf, then sqlEscapeString wraps the
     * text in single quotes and doubles inner ones, so a'b becomes 'a''b'. A null becomes the text
     * 'null', not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds the instance on the first call only; the Context given first is the one kept, and
     * later arguments are ignored.
     */
    public static LogUploader getInstance(Context context) {
        if (instance == null) {
            instance = new LogUploader(context);
        }
        return instance;
    }

    /**
     * POSTs param as a JSON body to the decoded base URL plus command and returns the reply lines
     * joined. An IOException is printed, not thrown, so the caller usually gets ""; every caller
     * parses the result with new JSONObject, which throws a JSONException on "" that the caller
     * catches.
     */
    private String post(String command, String param) {
            String response = "";
            HttpsURLConnection urlConnection = null;
            BufferedOutputStream oNet = null;
            InputStream iNet = null;
            try {
                URL url = new URL(StringDecrypter.decode(this.serverBaseUrl, false) + command);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(this.readTimeoutMs);
                urlConnection.setConnectTimeout(this.connectTimeoutMs);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                //tell the server how many bytes we are going to send
                urlConnection.setFixedLengthStreamingMode(param.getBytes().length);
                //setup the header of Http Post
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                // connect runs before the body is logged, so a request that cannot connect is
                // neither logged nor sent.
                urlConnection.connect();
                this.logger.logDebug(logTag, "sending to server = " + param);
                //append the request to the net log file
                // Appended before sending, so the log keeps requests whose send fails; a write
                // failure is only logged and the upload goes on.
                try (FileWriter fileWriter = new FileWriter(logFile.getAbsoluteFile(), true)) {
                    String str = param + "\n";
                    fileWriter.write(str);
                    fileWriter.flush();
                } catch (IOException e) {
                    this.logger.logError(logTag, "Write to net log file failed: " + e.toString());
                }
                //send the output to the server
                oNet = new BufferedOutputStream(urlConnection.getOutputStream());
                // These are the same default-charset bytes whose count set the fixed-length
                // streaming mode, so the declared and sent lengths agree.
                oNet.write(param.getBytes());
                oNet.flush();
                // An HTTP error status makes getInputStream throw an IOException, so the initial
                // "" is returned.
                iNet = urlConnection.getInputStream();
                StringBuilder builder = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(iNet));
                // readLine drops line ends, so a reply spread over several lines comes back as one
                // string.
                while ((response = in.readLine()) != null) {
                    builder.append(response);
                }
                response = builder.toString();
                //log the server response
                this.logger.logDebug(logTag, "response from server = " + response);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // A stream that was never opened, because the request failed early, is skipped.
                try {
                    if (oNet != null) oNet.close();
                    if (iNet != null) iNet.close();
                    if (urlConnection != null) urlConnection.disconnect();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

        return response;
    }

    /**
     * Asks check_member.php whether netId is a member and stores the answer in the pref_betatester
     * preference. The ID is encrypted with a key created in this call, and the request runs on a
     * new thread, so the preference changes some time after this method returns.
     */
    public void checkMember(String netId) {
        // A null netId throws NullPointerException here; an empty one returns before any request.
        if (netId.equals("")) return;
        String enc_str_netid = null;
        SecretKey mKey = null;
        try {
            mKey = AesHelper.createKey();
            this.logger.logDebug(logTag, "key generated successfully..");
        } catch (Exception e) {
            this.logger.logErrorWithTrace(logTag, "could not generate key..", e);
        }
        if (mKey != null) try {
            enc_str_netid = AesHelper.encryptBase64(netId, mKey, 11);
        } catch (Exception e) {
            this.logger.logErrorWithTrace(logTag, "could not encode request/response..", e);
        }
        final String encodedId = enc_str_netid;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("NETID", encodedId);
                    String sp = jsonParam.toString();
                    JSONObject reply = new JSONObject(post("check_member.php", sp));
                    // COUNT is compared with the strings "0" and "1": a numeric 0 or any other
                    // value leaves the preference unchanged, and a reply without COUNT throws
                    // JSONException.
                    if (reply.get("COUNT").equals("0")) {
                        prefs.edit().putBoolean(context.getResources().getString(R.string.pref_betatester), false).apply();
                    } else if (reply.get("COUNT").equals("1")) {
                        prefs.edit().putBoolean(context.getResources().getString(R.string.pref_betatester), true).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends netId, encrypted as in checkMember, to freeze_member.php on a new thread; a reply that
     * is not JSON ends in the printed JSONException.
     */
    public void freezeMember(String netId) {
        if (netId.equals("")) return;
        String enc_str_netid = null;
        SecretKey mKey = null;
        try {
            mKey = AesHelper.createKey();
            this.logger.logDebug(logTag, "key generated successfully..");
        } catch (Exception e) {
            this.logger.logErrorWithTrace(logTag, "could not generate key..", e);
        }
        if (mKey != null) try {
            enc_str_netid = AesHelper.encryptBase64(netId, mKey, 11);
        } catch (Exception e) {
            this.logger.logErrorWithTrace(logTag, "could not encode request/response..", e);
        }
        final String encodedId = enc_str_netid;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("NETID", encodedId);
                    String sp = jsonParam.toString();
                    JSONObject reply = new JSONObject(post("freeze_member.php", sp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Uploads the listed battery records one after another on a single new thread. For each item
     * it re-reads the row; if it is found, it posts NET_SENDING, sends the columns as JSON, and on
     * a COUNT "1" reply saves the row as synced and posts NET_IDLE, otherwise NET_ERROR. A null or
     * empty list starts no thread.
     */
    public void uploadBatteryData(final List<UploadItem> items, final BatteryLogDao dao) {
        if (items != null && items.size() > 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (UploadItem item : items) {
                        // ID is concatenated as is, while app ID and VIN go through sqlLiteral.
                        // BETWEEN is inclusive, so BATTERY_SOH 50 or 100 is sent, and a row at 49
                        // is skipped with no event.
                        List<VehicleStatus> qry = dao.readRecords(null, "ID=" + item.getId()
                                + " AND ID_APP=" + sqlLiteral(item.getAppId())
                                + " AND VIN=" + sqlLiteral(item.getVin()) + " AND "
                                + "BATTERY_SOH between 50 and 100 ", null, null, null, "1");
                        if (qry.size() == 1 && qry.get(0) != null) {
                            EventBus.getDefault().post(new StateHolder(NetworkState.NET_SENDING));
                            try {
                                JSONObject jsonParam = new JSONObject();
                                // Null column values go out as JSONObject.NULL, so the key still
                                // appears in the payload.
                                for (Map.Entry<String, Object> z : dao.toContentValues(qry.get(0)).valueSet()) {
                                    jsonParam.put(z.getKey(), z.getValue() != null ? z.getValue() : JSONObject.NULL);
                                }
                                String sp = jsonParam.toString();
                                boolean synced = false;
                                //upload to server
                                qry.get(0).setSynced(synced);
                                // The payload was built before setSynced(false), so that call
                                // changes only the in-memory record; the database row changes only
                                // through updateRecord on success.
                                JSONObject reply = new JSONObject(post("post_batt_data_v8.php", sp));
                                if (reply.get("COUNT").equals("1")) {
                                    synced = true;
                                    qry.get(0).setSynced(synced);
                                    dao.updateRecord(qry.get(0));
                                    EventBus.getDefault().post(new StateHolder(NetworkState.NET_IDLE));
                                } else {
                                    EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                                }
                            } catch (JSONException e) {
                                // A reply without COUNT or one that is not JSON, including the ""
                                // that post returns after a network error, lands here.
                                EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            thread.start();

        }
    }

    /**
     * Sends one battery record to post_batt_snap_v8.php on a new thread and reports only
     * NetworkState events; it applies no row filter and writes nothing back.
     */
    public void uploadBatterySnapshot(final VehicleStatus logRecord) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new StateHolder(NetworkState.NET_SENDING));
                try {
                    ContentValues values = BatteryLogDao.getInstance(context).toContentValues(logRecord);
                    JSONObject jsonParam = new JSONObject();
                    for (Map.Entry<String, Object> z : values.valueSet()) {
                        jsonParam.put(z.getKey(), z.getValue() != null ? z.getValue() : JSONObject.NULL);
                    }
                    String sp = jsonParam.toString();
                    JSONObject reply = new JSONObject(post("post_batt_snap_v8.php", sp));
                        if (reply.get("COUNT").equals("1")) {
                            EventBus.getDefault().post(new StateHolder(NetworkState.NET_IDLE));
                        } else {
                            EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                        }
                } catch (JSONException e) {
                    EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Same per-item flow, events and sync write-back as uploadBatteryData, with a trip filter and
     * post_trip_data_v8.php as the target.
     */
    public void uploadTripData(final List<UploadItem> items, final TripLogStore dao, final long endDate) {
        if (items != null && items.size() > 0) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    for (UploadItem item : items) {
                        // Only trips with END_ODOMETER above START_ODOMETER match. An endDate
                        // above 0 adds END_DATE < endDate, so a trip ending exactly at endDate is
                        // skipped; 0 or less drops the date filter.
                        List<VehicleData> qry = dao.readRecords(null, "ID=" + item.getId()
                                + " AND ID_APP=" + sqlLiteral(item.getAppId())
                                + " AND VIN=" + sqlLiteral(item.getVin()) + " AND "
                                + "END_ODOMETER-START_ODOMETER > 0 "
                                + (endDate > 0 ? "AND END_DATE < " + endDate : ""), null, null, null, "1");

                        if (qry.size() == 1 && qry.get(0) != null) {
                            EventBus.getDefault().post(new StateHolder(NetworkState.NET_SENDING));
                            try {
                                JSONObject jsonParam = new JSONObject();
                                for (Map.Entry<String, Object> z : dao.toContentValues(qry.get(0)).valueSet()) {
                                    jsonParam.put(z.getKey(), z.getValue() != null ? z.getValue() : JSONObject.NULL);
                                }
                                String sp = jsonParam.toString();
                                boolean synced = false;
                                //upload to server
                                qry.get(0).setSynced(synced);
                                // POST the data to the server
                                JSONObject reply = new JSONObject(post("post_trip_data_v8.php", sp));
                                // Only a COUNT "1" reply sets setSynced(true) and saves the
                                // trip; otherwise the stored row is left as it was.
                                if (reply.get("COUNT").equals("1")) {
                                    synced = true;
                                    qry.get(0).setSynced(synced);
                                    dao.updateRecord(qry.get(0));
                                    EventBus.getDefault().post(new StateHolder(NetworkState.NET_IDLE));
                                } else {
                                    EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                                }
                            } catch (JSONException e) {
                                EventBus.getDefault().post(new StateHolder(NetworkState.NET_ERROR));
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Reads this VIN's rows with FLAG_SYNCED = 0 on the calling thread, then hands their ID, app
     * ID and VIN to uploadBatteryData, which re-reads each row on its own thread; rows outside the
     * SOH range are listed here but skipped there.
     */
    public void uploadBatteryDataForVin(String vin, BatteryLogDao dao) {
        List<VehicleStatus> list = dao.readRecords(null, "VIN=" + sqlLiteral(vin) + " AND FLAG_SYNCED = 0", null, null, null, null);
        if (list == null || list.size() == 0) return;
        List<UploadItem> items = new ArrayList<>();
        for (VehicleStatus item : list) {
            items.add(new UploadItem(item.getId(), item.getAppId(), item.getVin()));
        }
        uploadBatteryData(items, dao);
    }

    /**
     * Trip version of uploadBatteryDataForVin; tripRestart becomes endDate, so 0 or less uploads
     * unsynced trips of any end date.
     */
    public void uploadTripDataForVin(String vin, TripLogStore dao, long tripRestart) {
        List<VehicleData> list = dao.readRecords(null, "VIN=" + sqlLiteral(vin) + " AND FLAG_SYNCED = 0 ", null, null, null, null);
        if (list == null || list.size() == 0) return;
        List<UploadItem> items = new ArrayList<>();
        for (VehicleData item : list) {
            items.add(new UploadItem(item.getId(), item.getAppId(), item.getVin()));
        }
        uploadTripData(items, dao, tripRestart);
    }

    /**
     * Mirrors freezeMember with unfreeze_member.php; a null netId throws, and an empty one sends
     * nothing.
     */
    public void unfreezeMember(String netId) {
        if (netId.equals("")) return;
        String enc_str_netid = null;
        SecretKey mKey = null;
        try {
            mKey = AesHelper.createKey();
            this.logger.logDebug(logTag, "key generated successfully..");
        } catch (Exception e) {
            this.logger.logErrorWithTrace(logTag, "could not generate key..", e);
        }
        if (mKey != null) try {
            enc_str_netid = AesHelper.encryptBase64(netId, mKey, 11);
        } catch (Exception e) {
            this.logger.logErrorWithTrace(logTag, "could not encode request/response..", e);
        }
        final String encodedId = enc_str_netid;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("NETID", encodedId);
                    String sp = jsonParam.toString();
                    JSONObject reply = new JSONObject(post("unfreeze_member.php", sp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Carries the three keys used to re-read one row: T types the ID and U both the app ID and the
     * VIN. The ID goes into SQL by plain concatenation, while app ID and VIN are quoted by
     * sqlLiteral.
     */
    public static class UploadItem<T, U> {
        private T id;
        private U appId;
        private U vin;

        public UploadItem(T id, U appId, U vin) {
            this.id = id;
            this.appId = appId;
            this.vin = vin;
        }

        public U getAppId() {
            return appId;
        }

        public T getId() {
            return id;
        }

        public U getVin() {
            return vin;
        }
    }}
