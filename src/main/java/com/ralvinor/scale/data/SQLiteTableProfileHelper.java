/*
 * Stores user profiles in a single SQLite table and maps rows to ProfileData objects and back. The
 * callbacks onDBCreate and onDBOpen hand over the SQLiteDatabase that every later query and write
 * uses through mDB, so one of them must run before any other method. When the table is created, a
 * default profile is inserted and its id is stored through AppPref. Reads run raw SELECT *
 * statements and take columns by position, while writes go through ContentValues. ProfileTableData
 * pairs a profile with its last weight sync time, which ProfileData itself does not carry.
 */
package com.ralvinor.scale.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvinor.scale.listener.SQLiteTableListener;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.util.AppPref;
import com.ralvinor.scale.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class SQLiteTableProfileHelper implements SQLiteTableListener {

    private static final String TAG = "SQLite ProfileHelper";

    private final String table_name = "user_profile";

    /**
     * Column names. The order they are declared in onDBCreate fixes the cursor positions 0 to 15
     * that the row readers rely on.
     */
    private final String col_id = "id";
    private final String col_email = "email";
    private final String col_name = "name";
    private final String col_isMale = "is_male";
    private final String col_birthday = "birthday";
    private final String col_height = "height";
    private final String col_weight = "weight";
    private final String col_weightGoal = "weight_goal";
    private final String col_weightGoalDate = "weight_goal_date";
    private final String col_weightStart = "weight_start";
    private final String col_weightStartDate = "weight_start_date";
    private final String col_isMetric = "is_metric";
    private final String col_photoHash = "photo_hash";
    private final String col_lastUpdate = "last_update";
    private final String col_lastWeightSync = "last_weight_sync";

    /**
     * Added by the version 3 upgrade. It stays last because ALTER TABLE ADD appends, so old and
     * new databases both find it at position 15.
     */
    private final String col_isBMIStandardGlobal = "is_bmi_global";

    /**
     * Set by onDBCreate or onDBOpen and null until then. The read and update methods use it
     * directly, so they require one of those callbacks to have run.
     */
    SQLiteDatabase mDB = null;

    @Override
    public void onDBCreate(SQLiteDatabase db) {

        // BOOLEAN columns hold 1 or 0, date columns hold text of up to 12 characters, and times
        // are whole seconds since the epoch.
        String create_sql = "CREATE TABLE " + table_name + " (" +
                col_id + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                col_email + " VARCHAR(255), " +
                col_name + " VARCHAR(255), " +
                col_isMale + " BOOLEAN, " +
                col_birthday + " VARCHAR(12), " +
                col_height + " INTEGER, " +
                col_weight + " INTEGER, " +
                col_weightGoal + " INTEGER, " +
                col_weightGoalDate + " VARCHAR(12), " +
                col_weightStart + " INTEGER, " +
                col_weightStartDate + " VARCHAR(12), " +
                col_isMetric + " BOOLEAN, " +
                col_photoHash + " VARCHAR(40), " +
                col_lastUpdate + " INTEGER, " +
                col_lastWeightSync + " INTEGER, " +
                col_isBMIStandardGlobal + " BOOLEAN DEFAULT 1 " +
                ") ";

        db.execSQL(create_sql);

        // Must be set before createDefaultUser, because insertUserProfile returns 1 without
        // inserting while mDB is null.
        mDB = db;

        // In a freshly created AUTOINCREMENT table the first row receives id 1, so the default
        // user normally gets id 1.
        int userId = createDefaultUser();

        AppPref.setLatestUserId(userId);
    }

    @Override
    public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //V3
        if (newVersion > oldVersion) {

            // Databases created before version 3 lack the column, and DEFAULT 1 fills it with 1
            // for every existing row.
            if (oldVersion < 3) {

                String sql = "ALTER TABLE " + table_name + " ADD " + col_isBMIStandardGlobal
                        + " BOOLEAN DEFAULT 1 ";

                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onDBOpen(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * Inserts a ProfileData holding its constructor defaults and returns the new row id.
     */
    private int createDefaultUser() {

        ProfileData data = new ProfileData();

        int userId = insertUserProfile(data);

        return userId;
    }

    /**
     * @return the user id of the new user.
     */
    public int insertUserProfile(ProfileData data) {

        // Every column except id is written, and last_weight_sync starts at 0 for a new profile.
        ContentValues values = new ContentValues();

        values.put(col_email, data.mEmail);
        values.put(col_name, data.mName);
        values.put(col_isMale, data.mIsMale);

        values.put(col_birthday, data.getBirthday());

        values.put(col_height, data.mHeight);

        values.put(col_weight, data.mWeight);

        values.put(col_weightGoal, data.mWeightGoal);
        values.put(col_weightGoalDate, data.getWeightGoalDate());

        values.put(col_weightStart, data.mWeightStart);
        values.put(col_weightStartDate, data.getWeightStartDate());

        values.put(col_isMetric, data.mIsMetric);

        values.put(col_photoHash, data.mPhotoHash);

        // Stored as seconds, so 1,700,000,000,123 ms becomes 1,700,000,000.
        values.put(col_lastUpdate, data.mLastUpdate.getTimeInMillis() / 1000);

        values.put(col_lastWeightSync, 0);

        values.put(col_isBMIStandardGlobal, data.mIsBMIStandardGlobal);

        // With no open database nothing is written, and 1 is returned as the id.
        if (mDB == null || !mDB.isOpen()) {
            return 1;
        } else {
            // id is not in values, so SQLite assigns a fresh one. insertWithOnConflict returns
            // that row id, or -1 on failure, and the result is narrowed to int.
            long rowid = mDB.insertWithOnConflict(table_name, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            return (int) rowid;
        }
    }

    /**
     * Runs a SELECT * and builds one ProfileData per row, reading columns by their CREATE TABLE
     * position. A null cursor or an empty result gives an empty list. Column 14, the last weight
     * sync, is skipped because ProfileData has no field for it.
     */
    private ArrayList<ProfileData> exeQueryToProfileDataList(String sql) {

        ArrayList<ProfileData> list = new ArrayList<>();

        Cursor cursor = mDB.rawQuery(sql, null);

        if (null == cursor) {

            Log.e(TAG, " cursor null in exeQueryToProfileDataList");

            return list;
        }

        if (!cursor.isClosed() && cursor.moveToFirst()) {

            do {

                ProfileData data = new ProfileData();

                data.mId = cursor.getInt(0);
                data.mEmail = cursor.getString(1);
                data.mName = cursor.getString(2);
                // Stored booleans are 1 or 0, and any other value reads as false.
                data.mIsMale = cursor.getInt(3) == 1 ? true : false;
                data.setBirthday(cursor.getString(4));

                data.mHeight = cursor.getInt(5);

                data.mWeight = cursor.getInt(6);

                data.mWeightGoal = cursor.getInt(7);
                data.setWeightGoalDate(cursor.getString(8));

                data.mWeightStart = cursor.getInt(9);
                data.setWeightStartDate(cursor.getString(10));

                data.mIsMetric = cursor.getInt(11) == 1 ? true : false;

                data.mPhotoHash = cursor.getString(12);

                // The long literal widens the product before multiplying. For example,
                // 1,700,000,000 s times 1000 would overflow int but fits in a long.
                data.mLastUpdate.setTimeInMillis(cursor.getInt(13) * 1000L);

                data.mIsBMIStandardGlobal = cursor.getInt(15) == 1 ? true : false;

                list.add(data);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Uses the same row mapping as exeQueryToProfileDataList, but wraps each profile in a
     * ProfileTableData so column 14 can be kept as mWeightLastSync.
     */
    public ArrayList<ProfileTableData> exeQueryToProfileTableDataList(String sql) {

        ArrayList<ProfileTableData> list = new ArrayList<>();

        Cursor cursor = mDB.rawQuery(sql, null);

        if (null == cursor) {

            Log.e(TAG, " cursor null in exeQueryToProfileDataList");

            return list;
        }

        if (!cursor.isClosed() && cursor.moveToFirst()) {

            do {

                ProfileTableData data = new ProfileTableData();

                data.mProfileData.mId = cursor.getInt(0);
                data.mProfileData.mEmail = cursor.getString(1);
                data.mProfileData.mName = cursor.getString(2);
                data.mProfileData.mIsMale = cursor.getInt(3) == 1 ? true : false;
                data.mProfileData.setBirthday(cursor.getString(4));

                data.mProfileData.mHeight = cursor.getInt(5);

                data.mProfileData.mWeight = cursor.getInt(6);

                data.mProfileData.mWeightGoal = cursor.getInt(7);
                data.mProfileData.setWeightGoalDate(cursor.getString(8));

                data.mProfileData.mWeightStart = cursor.getInt(9);
                data.mProfileData.setWeightStartDate(cursor.getString(10));

                data.mProfileData.mIsMetric = cursor.getInt(11) == 1 ? true : false;

                data.mProfileData.mPhotoHash = cursor.getString(12);

                data.mProfileData.mLastUpdate.setTimeInMillis(cursor.getInt(13) * 1000L);

                // A stored 0, which new profiles get, yields a Calendar set to the epoch.
                data.mWeightLastSync.setTimeInMillis(cursor.getInt(14) * 1000L);

                data.mProfileData.mIsBMIStandardGlobal = cursor.getInt(15) == 1 ? true : false;

                list.add(data);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Returns every profile together with its sync time, in ascending id order.
     */
    public ArrayList<ProfileTableData> listAllProfileTableData() {

        String sql = "SELECT * FROM " + table_name +
                " ORDER BY " + " " + col_id;

        ArrayList<ProfileTableData> list = exeQueryToProfileTableDataList(sql);

        return list;
    }

    /**
     * Returns null when no row matches, and the first row when several share the email, since the
     * column has no unique constraint. A null email becomes the text null through String.valueOf.
     */
    public ProfileData getProfileDataWithEmail(String email) {

        // single quotes are doubled so the value stays inside the SQL literal
        String sql = "SELECT * FROM " + table_name + " WHERE " + col_email +
                "='" + String.valueOf(email).replace("'", "''") + "'";

        ArrayList<ProfileData> profileDataList = exeQueryToProfileDataList(sql);

        if (0 == profileDataList.size()) {

            return null;
        }

        return profileDataList.get(0);
    }

    public ProfileData getProfileDataWithUserId(int userId) {

        // The id is compared as a quoted text literal. The column's INTEGER affinity converts '5'
        // to 5, so the match still works.
        String sql = "SELECT * FROM " + table_name + " WHERE " + col_id +
                "='" + userId + "'";

        ArrayList<ProfileData> profileDataList = exeQueryToProfileDataList(sql);

        // Expects the id to exist, because an empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return profileDataList.get(0);
    }

    /**
     * Reads the stored last_weight_sync seconds for this profile. Like getProfileDataWithUserId,
     * it requires the row to exist.
     */
    public int getWeightLastSync(int userId) {

        String sql = "SELECT * FROM " + table_name + " WHERE " + col_id +
                "='" + userId + "'";

        ArrayList<ProfileTableData> profileDataList = exeQueryToProfileTableDataList(sql);

        // Converts back to seconds, so a Calendar at 1,700,000,000,000 ms gives 1,700,000,000.
        int ts = (int) (profileDataList.get(0).mWeightLastSync.getTimeInMillis() / 1000);

        return ts;
    }

    /**
     * Overwrites the row whose id equals data.mId. Email and last_weight_sync are not in values,
     * so they keep their stored contents. If no row matches, nothing changes.
     */
    public void updateProfileData(ProfileData data) {

        ContentValues values = new ContentValues();

        values.put(col_name, data.mName);
        values.put(col_isMale, data.mIsMale);

        values.put(col_birthday, data.getBirthday());

        values.put(col_height, data.mHeight);

        values.put(col_weight, data.mWeight);

        values.put(col_weightGoal, data.mWeightGoal);
        values.put(col_weightGoalDate, data.getWeightGoalDate());

        values.put(col_weightStart, data.mWeightStart);
        values.put(col_weightStartDate, data.getWeightStartDate());

        values.put(col_isMetric, data.mIsMetric);

        values.put(col_photoHash, data.mPhotoHash);

        values.put(col_lastUpdate, (int) (data.mLastUpdate.getTimeInMillis() / 1000));

        values.put(col_isBMIStandardGlobal, data.mIsBMIStandardGlobal);

        String whereClause = col_id + "=" + data.mId;

        mDB.update(table_name, values, whereClause, null);
    }

    /**
     * Sets only last_weight_sync, in seconds, for the given id and leaves every other column
     * untouched.
     */
    public void updateWeightLatestSyncTimestamp(int userId, int timestamp) {

        ContentValues values = new ContentValues();

        values.put(col_lastWeightSync, timestamp);

        String whereClause = col_id + "=" + userId;

        mDB.update(table_name, values, whereClause, null);
    }

    /**
     * Pairs a profile with the time of its last weight sync, as read from one table row.
     */
    public static class ProfileTableData implements Parcelable {

        public ProfileData mProfileData;
        public Calendar mWeightLastSync;

        public ProfileTableData() {

            mProfileData = new ProfileData();
            mWeightLastSync = Calendar.getInstance();
        }

        /**
         * Reads back exactly what writeToParcel writes, which is one parcelable ProfileData.
         */
        protected ProfileTableData(Parcel in) {

            mProfileData = in.readParcelable(ProfileData.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeParcelable(mProfileData, flags);
        }

        public static final Creator<ProfileTableData> CREATOR = new Creator<ProfileTableData>() {
            @Override
            public ProfileTableData createFromParcel(Parcel in) {
                return new ProfileTableData(in);
            }

            @Override
            public ProfileTableData[] newArray(int size) {
                return new ProfileTableData[size];
            }
        };
    }
}
