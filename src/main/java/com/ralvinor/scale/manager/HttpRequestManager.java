/*
 * Builds and sends the app's account, profile, weight, professional and debug requests to the
 * server, and turns each reply into a result code plus the raw reply text. The public methods only
 * put together a path, a query string or a body with json() and query(), then hand it to send().
 * The OAuth calls wrap the same result with toOAuth(). send() first asks the listener's
 * NetworkManager whether there is a network, then runs the HTTP exchange on a new thread while the
 * calling thread waits on its FutureTask. GetProfile, UpdateProfile and the weight calls read the
 * access token from AppPref at each call, so a token stored later is used by the next call.
 */
package com.ralvinor.scale.manager;

import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.model.OAuthServerResponse;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.ResourceServerResponse;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.AppPref;
import com.ralvinor.scale.util.Log;
import com.ralvinor.scale.util.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Requests to the server at Settings.SERVER_URL (the README lists the paths). Each reply is a
 * JSON object whose "result" is the request result: 0 ok, 101 email exists, 105 no such user,
 * any other non-zero refused. 600 means no network, 601 no answer from the server. Each request
 * runs on a worker thread and the caller waits for it, so any thread may call.
 */
public class HttpRequestManager {
    private static final String TAG = "HttpRequestManager";
    /**
     * These two codes are made here and never come from the server: 600 means no connection was
     * tried, and 601 means the exchange failed in any way. Both come with the reply text "{}", so
     * a caller can still parse it as an empty JSON object.
     */
    private static final int RESULT_NO_NETWORK = 600;
    private static final int RESULT_SERVER_UNREACHABLE = 601;

    /**
     * send() asks this listener for its NetworkManager on every request and dereferences it, so it
     * must not be null.
     */
    private NetworkActivityListener mListener;

    public HttpRequestManager(NetworkActivityListener listener) {
        mListener = listener;
    }

    public OAuthServerResponse GetToken(String email, String md5Password) {
        return toOAuth(send("POST", "oauth/token", json("c_email", email, "password", md5Password)));
    }

    public OAuthServerResponse RevokeToken(String accessToken, String refreshToken) {
        return toOAuth(send("POST", "oauth/revoke", json("access_token", accessToken, "refresh_token", refreshToken)));
    }

    public OAuthServerResponse CheckUserExist(String email) {
        return toOAuth(send("GET", "oauth/user?" + query("c_email", email), null));
    }

    public OAuthServerResponse UserRegistrationToOAuth(String email, String md5Password) {
        return toOAuth(send("POST", "oauth/user", json("c_email", email, "password", md5Password)));
    }

    public ResourceServerResponse AddUserToResource(String accessToken, ProfileData profile) {
        // The profile is posted with the token the caller passes, unlike UpdateProfile, which uses
        // the stored token.
        return send("POST", "profile", profileJson(accessToken, profile));
    }

    public ResourceServerResponse GetProfileWhenLogin(String accessToken) {
        return send("GET", "profile?" + query("access_token", accessToken), null);
    }

    public ResourceServerResponse GetProfile() {
        return GetProfileWhenLogin(AppPref.getLatestAccessToken());
    }

    public ResourceServerResponse UpdateProfile(ProfileData profile) {
        return send("PUT", "profile", profileJson(AppPref.getLatestAccessToken(), profile));
    }

    public ResourceServerResponse GetWeightLatestTimestamp() {
        return send("GET", "weights/latest?" + query("access_token", AppPref.getLatestAccessToken()), null);
    }

    /**
     * startDate and endDate are yyyy-MM-dd days in the device time zone, timeZone its offset in
     * hours.
     */
    public ResourceServerResponse GetWeightData(String startDate, String endDate, int timeZone) {
        // The offset is sent as decimal text, so -5 becomes "tz=-5".
        return send("GET", "weights?" + query("access_token", AppPref.getLatestAccessToken(),
                "start", startDate, "end", endDate, "tz", "" + timeZone), null);
    }

    public ResourceServerResponse SetWeightData(String email, ArrayList<WeightData> weights) {
        JSONArray data = new JSONArray();
        for (WeightData weight : weights) {
            // record_ts is in whole seconds because the integer division drops the milliseconds:
            // 1589702400123 ms is sent as 1589702400. An empty list posts an empty "data" array.
            data.put(json("record_ts", weight.mRecordTS.getTimeInMillis() / 1000, "weight", weight.mWeight,
                    "fat", weight.mFat, "hydration", weight.mHydration, "bodysubstance", weight.mBodySubstance,
                    "muscle", weight.mMuscle, "metabolism", weight.mMetabolism, "bmi", weight.mBMI,
                    "visceral_fat", weight.mVisceralFat, "metabolic_age", weight.mMetabolicAge));
        }
        return send("POST", "weights", json("access_token", AppPref.getLatestAccessToken(), "c_email", email, "data", data));
    }

    public ResourceServerResponse getProfessionalProfile(String accessToken) {
        return send("GET", "professionals?" + query("access_token", accessToken), null);
    }

    public ResourceServerResponse replyInvitation(String accessToken, String proEmail, boolean accept) {
        // accept=true sends "BINDED" and false sends "UNBINDED"; no other status can be sent.
        return send("POST", "professionals/reply", json("access_token", accessToken, "pro_email", proEmail,
                "binding_status", accept ? "BINDED" : "UNBINDED"));
    }

    /**
     * urlEncodedData is "&name=value..." and is posted as a form after the token.
     */
    public ResourceServerResponse logDebugMessage(String accessToken, String urlEncodedData) {
        // The body is a String, so send() posts it as a form. The caller's text must start with
        // '&' for the token to stay a separate field.
        return send("POST", "debug", query("access_token", accessToken) + urlEncodedData);
    }

    private static OAuthServerResponse toOAuth(ResourceServerResponse response) {
        // The result code and raw text are kept unchanged, so 600 and 601 also reach OAuth
        // callers.
        return new OAuthServerResponse(response.getRequestResult(), response.getResponse());
    }

    private static JSONObject profileJson(String accessToken, ProfileData profile) {
        // The booleans become "M"/"F" and 1/0, and c_last_update is sent in whole seconds.
        return json("access_token", accessToken, "c_email", profile.mEmail, "c_name", profile.mName,
                "c_gender", profile.mIsMale ? "M" : "F", "c_birth", profile.getBirthday(),
                "c_height", profile.mHeight, "c_weight", profile.mWeight,
                "c_weightgoal", profile.mWeightGoal, "c_weightgoal_date", profile.getWeightGoalDate(),
                "c_weightstart", profile.mWeightStart, "c_weightstart_date", profile.getWeightStartDate(),
                "c_ismetric", profile.mIsMetric ? 1 : 0, "c_photohash", profile.mPhotoHash,
                "c_last_update", profile.mLastUpdate.getTimeInMillis() / 1000);
    }

    /**
     * Takes names and values in turn. Every name must be a String and the count must be even;
     * otherwise the cast or the index i + 1 throws, and that is not caught here. A null value
     * leaves its name out. On a JSONException, for example from a NaN double, the loop stops and
     * the pairs already put are returned.
     */
    private static JSONObject json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static String query(String... namesAndValues) {
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                // Only the values are encoded; names go in as written. Pairs are joined with '&'
                // and no leading '?' is added, because the callers write it into the path
                // themselves.
                query.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query.toString();
    }

    /**
     * body: a JSONObject (sent as JSON), a String (sent as a form) or null (nothing sent).
     */
    private ResourceServerResponse send(final String method, final String path, final Object body) {
        NetworkManager networkManager = mListener.getNetworkManager();
        // With a null NetworkManager the check is skipped and the request is tried anyway. Only a
        // known disconnected state returns 600 at once.
        if (networkManager != null && !networkManager.isConnected()) {
            return new ResourceServerResponse(RESULT_NO_NETWORK, "{}");
        }
        FutureTask<ResourceServerResponse> request = new FutureTask<>(new Callable<ResourceServerResponse>() {
            @Override
            public ResourceServerResponse call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(Settings.SERVER_URL + path).openConnection();
                try {
                    // Connecting may take up to 5 s and each read up to 10 s. A timeout throws,
                    // and that ends as 601.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method);
                    // Only a body turns on output, so a null body sends no Content-Type header.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", body instanceof JSONObject
                                ? "application/json" : "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body.toString().getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    StringBuilder reply = new StringBuilder();
                    // getInputStream() throws for an HTTP error status, so a 4xx or 5xx answer
                    // also ends as 601 rather than as a server result code.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    try {
                        // readLine drops the line breaks, so the reply text is the body with its
                        // lines joined, which is enough for JSON.
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            reply.append(line);
                        }
                    } finally {
                        in.close();
                    }
                    // A reply that is not a JSON object, or that has no integer "result", throws a
                    // JSONException, which also becomes 601. On success the unparsed text is kept
                    // so the caller can read the other fields.
                    return new ResourceServerResponse(new JSONObject(reply.toString()).getInt("result"), reply.toString());
                } finally {
                    connection.disconnect();
                }
            }
        });
        // Each request gets its own thread, named after TAG, which ends when call() returns or
        // throws.
        new Thread(request, TAG).start();
        try {
            // The calling thread blocks here until the worker finishes. An exception from call()
            // arrives wrapped in an ExecutionException, and an interrupt of the waiting thread is
            // also caught here; both are logged and mapped to 601.
            return request.get();
        } catch (Exception e) {
            Log.e(TAG, method + " " + path + ": " + e);
            return new ResourceServerResponse(RESULT_SERVER_UNREACHABLE, "{}");
        }
    }
}
