/*
 * Wraps one server reply, a result code plus a JSON text body, and turns that body into the app's
 * model objects. Each public reader parses the stored text again, either directly or through the
 * private key helpers, so the readers can be called in any order and none of them change the
 * fields. Parse errors are printed and swallowed. Callers never see a JSONException; they get
 * defaults, 0, null from the array helper, or whatever list items were built before the failure.
 */
package com.ralvinor.scale.model;

import com.ralvinor.scale.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceServerResponse {
    private static String TAG = "ResourceResponse";

    /**
     * Result code as given by the caller; nothing in this class reads it except its getter.
     */
    int mRequestResult;
    /**
     * Raw JSON text. If it is not a JSON object, every keyed read falls back to its default.
     */
    String mResponse;

    public ResourceServerResponse(int mRequestResult, String response) {
        this.mRequestResult = mRequestResult;
        this.mResponse = response;
    }

    /**
     * With a result code of 300 and an empty object "{}", every profile field comes back as its
     * default, each missing key is logged, and the list readers return empty results.
     */
    public ResourceServerResponse() {
        mRequestResult = 300;
        mResponse = "{}";
    }

    public int getRequestResult() {
        return mRequestResult;
    }

    public String getResponse() {
        return mResponse;
    }


    /**
     * Returns defaultValue when the key is absent (logged), maps to JSON null (not logged), or the
     * body fails to parse. For example, with {"c_name":null} the default "GLANCE" is returned with
     * no log line, while with {} the missing key is logged.
     */
    private String getStringFromResponse(String key, String defaultValue) {
        String parsedValue = defaultValue;

        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            if (jsonObject.has(key)) {
                if (!jsonObject.isNull(key)) {
                    parsedValue = jsonObject.getString(key);
                }
            } else {
                Log.d(TAG, " Response " + mResponse + " missing key: " + key);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return parsedValue;
    }

    /**
     * Same lookup rules as the string helper. A present value that getInt cannot read as an int
     * throws inside the try, so the default is returned.
     */
    private int getIntegerFromResponse(String key, int defaultValue) {
        int parsedValue = defaultValue;

        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            if (jsonObject.has(key)) {
                if (!jsonObject.isNull(key)) {
                    parsedValue = jsonObject.getInt(key);
                }
            } else {
                Log.d(TAG, " Response " + mResponse + " missing key: " + key);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return parsedValue;
    }

    private boolean getBooleanFromResponse(String key, boolean defaultValue) {
        boolean parsedValue = defaultValue;

        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            if (jsonObject.has(key)) {
                if (!jsonObject.isNull(key)) {
                    parsedValue = jsonObject.getInt(key) == 1;
                }
            } else {
                Log.d(TAG, " Response " + mResponse + " missing key: " + key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedValue;
    }

    /**
     * Returns null when the key is absent, null, not an array, or the body fails to parse, and
     * logs nothing, so callers must check for null.
     */
    private JSONArray getJSONArrayFromResponse(String key) {
        JSONArray jsonArray = null;

        try {
            JSONObject jsonObject = new JSONObject(mResponse);

            if (jsonObject.has(key)) {
                if (!jsonObject.isNull(key)) {
                    jsonArray = jsonObject.getJSONArray(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Builds a profile from the c_-prefixed keys, parsing the body once per field; any missing key
     * gives the listed default. The last-update value is in seconds and is multiplied as a long
     * via 1000L, because 1,700,000,000 × 1000 would overflow an int.
     */
    public ProfileData getProfile() {
        ProfileData profileData = new ProfileData();

        profileData.mEmail          = getStringFromResponse("c_email", "");
        profileData.mName           = getStringFromResponse("c_name", "GLANCE");
        // Only the exact string "M" counts as male. Any other value, including "", gives false,
        // while a missing or null key falls back to "M" and therefore true.
        profileData.mIsMale         = getStringFromResponse("c_gender", "M").equals("M");
        profileData.setBirthday(getStringFromResponse("c_birth", "1991-01-01"));

        profileData.mHeight         = getIntegerFromResponse("c_height", 18000);
        profileData.mWeight         = getIntegerFromResponse("c_weight", 7500);
        profileData.mWeightGoal     = getIntegerFromResponse("c_weightgoal", 7500);
        profileData.setWeightGoalDate(getStringFromResponse("c_weightgoal_date", ""));

        profileData.mWeightStart    = getIntegerFromResponse("c_weightstart", 7500);
        profileData.setWeightStartDate(getStringFromResponse("c_weightstart_date", ""));

        // A missing key defaults to 1, meaning metric. Any other stored value, such as 0 or 2,
        // means not metric.
        profileData.mIsMetric       = (getIntegerFromResponse("c_ismetric", 1) == 1);

        profileData.mPhotoHash      = getStringFromResponse("c_photohash", "");

        // Server timestamp is in seconds
        profileData.mLastUpdate.setTimeInMillis(1000L * getIntegerFromResponse("c_last_update", 0));

        return profileData;
    }

    /**
     * Reads max_time from the first element of the data array only, returning it unconverted. The
     * result is 0 when data is missing or null, when the array is empty (getJSONObject(0) throws
     * and is caught), or when that element lacks max_time.
     */
    public int getWeightLatestTimestamp() {
        JSONArray jsonArray = getJSONArrayFromResponse("data");

        int latestTimestamp = 0;

        if (jsonArray == null) {
            return latestTimestamp;
        }

        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            latestTimestamp = jsonObject.getInt("max_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return latestTimestamp;
    }

    /**
     * Turns each element of data into a WeightData, with record_ts scaled from seconds to
     * milliseconds as a long. All ten keys are required. A missing or non-int one throws, which
     * ends the loop and returns only the records added before it.
     */
    public ArrayList<WeightData> getWeightArray() {
        ArrayList<WeightData> resultArray = new ArrayList<>();

        try {
            JSONArray jsonArray = getJSONArrayFromResponse("data");

            if (jsonArray != null) {
                for (int i = 0; i != jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    WeightData weightData = new WeightData();
                    weightData.mRecordTS.setTimeInMillis(1000L * jsonObject.getInt("record_ts"));
                    weightData.mWeight = jsonObject.getInt("weight");
                    weightData.mFat = jsonObject.getInt("fat");
                    weightData.mHydration = jsonObject.getInt("hydration");
                    weightData.mBodySubstance = jsonObject.getInt("bodysubstance");
                    weightData.mMuscle = jsonObject.getInt("muscle");
                    weightData.mMetabolism = jsonObject.getInt("metabolism");
                    weightData.mBMI = jsonObject.getInt("bmi");
                    weightData.mVisceralFat = jsonObject.getInt("visceral_fat");
                    weightData.mMetabolicAge = jsonObject.getInt("metabolic_age");

                    resultArray.add(weightData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultArray;
    }

    /**
     * Unlike the other readers, this calls getJSONArray directly, so a missing or null data key
     * throws and yields an empty list. Every entry gets the caller's clientLocalId rather than a
     * value from the JSON. As in getWeightArray, a bad entry stops the loop and keeps the earlier
     * ones.
     */
    public ArrayList<ProfessionalProfileData> getProfessionalData(int clientLocalId) {
        ArrayList<ProfessionalProfileData> resultArray = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(mResponse);

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i != jsonArray.length(); i++) {
                JSONObject dataJsonObject = jsonArray.getJSONObject(i);

                ProfessionalProfileData professionalProfile = new ProfessionalProfileData();
                professionalProfile.mClientLocalId = clientLocalId;
                professionalProfile.mProName = dataJsonObject.getString("name");
                professionalProfile.mCompanyName = dataJsonObject.getString("company_name");
                professionalProfile.mProLoginId = dataJsonObject.getString("pro_email");
                professionalProfile.mQualification = dataJsonObject.getString("pro_qualification");
                professionalProfile.mYearOfPractice = dataJsonObject.getString("pro_year_of_practice");
                professionalProfile.mSpecialty = dataJsonObject.getString("pro_specialty");
                professionalProfile.mAddress = dataJsonObject.getString("pro_address");
                professionalProfile.mOfficeContact = dataJsonObject.getString("pro_office_contact");
                professionalProfile.mPhotoHash = dataJsonObject.getString("pro_photohash");
                professionalProfile.mBindingStatus = dataJsonObject.getString("binding_status");

                resultArray.add(professionalProfile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultArray;
    }
}
