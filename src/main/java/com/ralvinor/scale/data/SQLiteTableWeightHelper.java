/*
 * Stores weight and body-measurement readings in one SQLite table, keyed by user id and record
 * time in seconds. onDBCreate or onDBOpen hands over the SQLiteDatabase kept in mDB, which every
 * other method then uses, so one of them must run first. A unique index on user and record time,
 * together with CONFLICT_REPLACE inserts, keeps at most one reading per user per second. Queries
 * are raw SELECT statements whose rows are read by column position, either into WeightData or into
 * WeightTableData when the user id and upload flag are also needed.
 */
package com.ralvinor.scale.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvinor.scale.listener.SQLiteTableListener;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.Log;

import java.util.ArrayList;

public class SQLiteTableWeightHelper implements SQLiteTableListener {

    private static final String TAG = "SQLiteTableWeightHelper";

    private final String table_name = "user_weight";

    /**
     * Column names. Their order in onDBCreate sets the cursor positions 0 to 12 used by the row
     * readers.
     */
    private final String col_id = "mId";
    private final String col_userId = "user_id";
    private final String col_weight = "weight";

    private final String col_fat = "fat";
    private final String col_hydration = "hydration";
    private final String col_bodySubstance = "body_substance";
    private final String col_muscle = "muscle";
    private final String col_metabolism = "metabolism";
    private final String col_bmi = "bmi";
    private final String col_visceralFat = "visceral_fat";
    private final String col_metabolicAge = "metabolic_age";

    private final String col_recordTs = "record_ts";

    private final String col_isUploaded = "is_uploaded";

    /**
     * Set by onDBCreate or onDBOpen. The query methods use it directly, so one of those callbacks
     * must run first.
     */
    SQLiteDatabase mDB = null;

    @Override
    public void onDBCreate(SQLiteDatabase db) {

        String create_sql = "CREATE TABLE " + table_name + " (" +
                col_id + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                col_userId + " INTEGER, " +
                col_weight + " INTEGER, " +
                col_fat + " INTEGER, " +
                col_hydration + " INTEGER, " +
                col_bodySubstance + " INTEGER, " +
                col_muscle + " INTEGER, " +
                col_metabolism + " INTEGER, " +
                col_bmi + " INTEGER, " +
                col_visceralFat + " INTEGER, " +
                col_metabolicAge + " INTEGER, " +
                col_recordTs + " INTEGER, " +
                col_isUploaded + " INTEGER " +
                ") ";

        db.execSQL(create_sql);

        // Combined with CONFLICT_REPLACE in insertWeightData, a second reading for the same user
        // and second replaces the first instead of adding a row.
        String idx_sql = "CREATE UNIQUE INDEX `unique_weight` ON  " +
                table_name + "(" + col_userId + ", " + col_recordTs + ")";

        db.execSQL(idx_sql);

        // Must be set before createDefaultWeight, because insertWeightData does nothing while mDB
        // is null.
        mDB = db;

        createDefaultWeight();
    }

    @Override
    public void onDBOpen(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * Record time is stored in seconds and isUploaded as 1 or 0. A replaced row is deleted and
     * reinserted, so it receives a new mId.
     */
    public void insertWeightData(int userId, WeightData weightData, boolean isUploaded) {

        ContentValues values = new ContentValues();

        values.put(col_userId, userId);
        values.put(col_weight, weightData.mWeight);
        values.put(col_fat, weightData.mFat);
        values.put(col_hydration, weightData.mHydration);
        values.put(col_bodySubstance, weightData.mBodySubstance);
        values.put(col_muscle, weightData.mMuscle);
        values.put(col_metabolism, weightData.mMetabolism);
        values.put(col_bmi, weightData.mBMI);
        values.put(col_visceralFat, weightData.mVisceralFat);
        values.put(col_metabolicAge, weightData.mMetabolicAge);

        values.put(col_recordTs, weightData.mRecordTS.getTimeInMillis() / 1000);

        values.put(col_isUploaded, isUploaded);

        // With no open database, the reading is dropped and nothing signals it.
        if (mDB == null || !mDB.isOpen()) {
            return;
        } else {
            mDB.insertWithOnConflict(table_name, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Wraps all inserts in one transaction so they commit together instead of once per row.
     * Marking the transaction successful before endTransaction is what makes it commit. An empty
     * list commits nothing.
     */
    public void insertWeightArray(int userId, ArrayList<WeightData> weightDataList,
                                 boolean isUploaded) {

        mDB.beginTransaction();

        for (WeightData data : weightDataList) {

            insertWeightData(userId, data, isUploaded);
        }

        mDB.setTransactionSuccessful();

        mDB.endTransaction();
    }

    /**
     * Seeds user 1, the id the first profile row receives in a new table, with one reading. Every
     * other field keeps its WeightData default.
     */
    private void createDefaultWeight() {

        int userId = 1;

        WeightData data = new WeightData();

        data.mWeight = 7500;

        insertWeightData(userId, data, false);
    }

    /**
     * Maps each row to a WeightData starting at column 2. The row id, user id and upload flag
     * (columns 0, 1 and 12) are not carried over.
     */
    private ArrayList<WeightData> exeQueryToWeightData(String sql) {

        ArrayList<WeightData> list = new ArrayList<>();

        Cursor cursor = mDB.rawQuery(sql, null);

        if (null == cursor) {

            Log.e(TAG, " cursor null in exeQueryToWeightData");

            return list;
        }

        if (!cursor.isClosed() && cursor.moveToFirst()) {

            do {

                WeightData weightData = new WeightData();

                weightData.mWeight = cursor.getInt(2);
                weightData.mFat = cursor.getInt(3);
                weightData.mHydration = cursor.getInt(4);
                weightData.mBodySubstance = cursor.getInt(5);
                weightData.mMuscle = cursor.getInt(6);
                weightData.mMetabolism = cursor.getInt(7);
                weightData.mBMI = cursor.getInt(8);
                weightData.mVisceralFat = cursor.getInt(9);
                weightData.mMetabolicAge = cursor.getInt(10);

                // The long literal keeps seconds times 1000 from overflowing int. For example,
                // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                weightData.mRecordTS.setTimeInMillis(cursor.getInt(11) * 1000L);

                list.add(weightData);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Works like exeQueryToWeightData, but also keeps the user id and upload flag by wrapping each
     * reading in a WeightTableData.
     */
    private ArrayList<WeightTableData> exeQueryToWeightTableData(String sql) {

        ArrayList<WeightTableData> list = new ArrayList<>();

        Cursor cursor = mDB.rawQuery(sql, null);

        if (null == cursor) {

            Log.e(TAG, " cursor null in exeQueryToWeightData");

            return list;
        }

        if (!cursor.isClosed() && cursor.moveToFirst()) {

            do {

                WeightTableData weightTableData = new WeightTableData();

                weightTableData.mUserId = cursor.getInt(1);

                weightTableData.mWeightData.mWeight = cursor.getInt(2);
                weightTableData.mWeightData.mFat = cursor.getInt(3);
                weightTableData.mWeightData.mHydration = cursor.getInt(4);
                weightTableData.mWeightData.mBodySubstance = cursor.getInt(5);
                weightTableData.mWeightData.mMuscle = cursor.getInt(6);
                weightTableData.mWeightData.mMetabolism = cursor.getInt(7);
                weightTableData.mWeightData.mBMI = cursor.getInt(8);
                weightTableData.mWeightData.mVisceralFat = cursor.getInt(9);
                weightTableData.mWeightData.mMetabolicAge = cursor.getInt(10);

                weightTableData.mWeightData.mRecordTS.setTimeInMillis(cursor.getInt(11) * 1000L);

                weightTableData.mIsUploaded = cursor.getInt(12) == 1 ? true : false;

                list.add(weightTableData);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Returns one user's readings, oldest first.
     */
    public ArrayList<WeightData> listWeightData(int userId) {


        String sql = "SELECT * FROM " + table_name + " WHERE " + col_userId + " = " + userId
                + " ORDER BY " + col_recordTs ;

        ArrayList<WeightData> list = exeQueryToWeightData(sql);

        return list;
    }

    /**
     * Returns every reading, grouped by user id and oldest first within each user.
     */
    public ArrayList<WeightTableData> listAllUserWeightData() {

        String sql = "SELECT * FROM " + table_name  +
                " ORDER BY " + col_userId + ", " + col_recordTs;

        ArrayList<WeightTableData> list = exeQueryToWeightTableData(sql);

        return list;
    }

    /**
     * Returns the record time, in seconds, of the user's newest reading. The user must have at
     * least one reading, otherwise get(0) throws IndexOutOfBoundsException.
     */
    public int getWeightLastSync(int userId) {

        String sql = "SELECT * FROM " + table_name + " WHERE " + col_userId + "=" + userId
                + " ORDER BY " + col_recordTs + " DESC LIMIT 1";

        ArrayList<WeightTableData> list = exeQueryToWeightTableData(sql);

        int ts = (int) (list.get(0).mWeightData.mRecordTS.getTimeInMillis() / 1000);

        return ts;
    }

    /**
     * Returns readings whose upload flag is stored as 0. Their order is unspecified, since the
     * query has no ORDER BY.
     */
    public ArrayList<WeightData> getWeightDataThatHasNotUploaded(int userId) {

        String sql = "SELECT * FROM " + table_name + " WHERE " + col_userId + "=" + userId
                + " AND " + col_isUploaded + "=0";

        ArrayList<WeightData> list = exeQueryToWeightData(sql);

        return list;
    }

    /**
     * Builds chart data with one reading per local calendar day: the newest reading of each day
     * with record_ts between tsFrom and tsTo, both ends included.
     */
    public ArrayList<WeightData> getWeightDataForHistoryChart(int userId, int tsFrom, int tsTo) {

        // DATETIME converts the seconds to local time as YYYY-MM-DD HH:MM:SS. Characters 1 to 10
        // keep only the date, so rows are grouped by local day.
        String sql = "SELECT " + col_recordTs + ", "
                + "SUBSTR(DATETIME(" + col_recordTs + ",  'UNIXEPOCH', 'LOCALTIME'), 1, 10) AS "
                + "record_yyyy_mm"
                + " FROM " + table_name
                + " WHERE " + col_userId + "=" + userId
                + " AND " + col_recordTs + " >= " + tsFrom
                + " AND " + col_recordTs + " <= " + tsTo;

        // Within each day the largest record_ts wins, so readings at 08:00 and 20:00 on the same
        // day leave only the 20:00 one.
        String subSql = "SELECT max(" + col_recordTs + ") AS max_record"
                + " FROM (" + sql + ") a"
                + " GROUP BY record_yyyy_mm";

        // The user filter is repeated here because record_ts alone could also match other users'
        // rows recorded at the same second.
        sql = "SELECT * FROM " + table_name
                + " WHERE " + col_recordTs + " IN (" + subSql + ")"
                + " AND " + col_userId + "=" + userId;

        Log.d(TAG, sql);

        ArrayList<WeightData> list = exeQueryToWeightData(sql);

        return list;
    }

    /**
     * Returns true when the user has at least one reading with record_ts between tsFrom and tsTo,
     * both ends included. A null cursor yields false.
     */
    public boolean checkHasDataInPeriod(int userId, int tsFrom, int tsTo) {

        boolean bResult = false;

        String sql = "SELECT COUNT(*) FROM " + table_name + " WHERE " + col_userId + "=" + userId
                + " AND " + col_recordTs + ">=" + tsFrom
                + " AND " + col_recordTs + "<=" + tsTo;

        Cursor cursor = mDB.rawQuery(sql, null);

        if (null == cursor) {

            Log.e(TAG, " cursor null in exeQueryToWeightData");

            return bResult;
        }

        if (cursor.moveToFirst()) {

            int count = cursor.getInt(0);

            if (count > 0) {
                bResult = true;
            }
        }

        cursor.close();

        return bResult;
    }

    /**
     * Returns the user's newest reading, or a fresh WeightData with default values when the user
     * has none, so callers never receive null.
     */
    public WeightData getLastWeight(int userId) {

        String sql = "SELECT * FROM " + table_name + " WHERE " + col_userId + "=" + userId
                + " ORDER BY " + col_recordTs + " DESC LIMIT 1";

        ArrayList<WeightData> list = exeQueryToWeightData(sql);

        if (0 == list.size()) {

            return new WeightData();
        }

        return list.get(0);
    }

    @Override
    public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Holds one table row: a reading, its owner's id, and whether it has been uploaded.
     */
    public static class WeightTableData implements Parcelable {

        public int mUserId;
        public WeightData mWeightData;
        public boolean mIsUploaded;

        public WeightTableData() {

            mWeightData = new WeightData();
        }

        /**
         * Field order must match writeToParcel: the int user id, then the parcelable reading, then
         * the flag as one byte.
         */
        protected WeightTableData(Parcel in) {

            mUserId = in.readInt();
            mWeightData = in.readParcelable(WeightData.class.getClassLoader());
            mIsUploaded = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeInt(mUserId);
            dest.writeParcelable(mWeightData, flags);
            dest.writeByte((byte) (mIsUploaded ? 1 : 0));
        }

        public static final Creator<WeightTableData> CREATOR = new Creator<WeightTableData>() {
            @Override
            public WeightTableData createFromParcel(Parcel in) {
                return new WeightTableData(in);
            }

            @Override
            public WeightTableData[] newArray(int size) {
                return new WeightTableData[size];
            }
        };
    }
}
