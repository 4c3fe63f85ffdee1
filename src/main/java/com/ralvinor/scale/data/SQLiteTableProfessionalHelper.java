package com.ralvinor.scale.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvinor.scale.listener.SQLiteTableListener;
import com.ralvinor.scale.model.ProfessionalProfileData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Local table of professionals linked to a client profile, along with each binding's state.
 */
public class SQLiteTableProfessionalHelper implements SQLiteTableListener, Serializable
{
	public enum BINDING_STATUS
	{
		PENDING,
		BINDED,
		UNBINDED
	}

	public static final String table_PROFESSIONAL = "professional";

	private static final String pro_table_name = "prof_profile";
	private static final String pro_id = "id"; // id (local), primary key
	private static final String pro_client_user_id = "client_user_id"; // Owner's id (local)
	private static final String pro_name = "name";
	private static final String pro_company_name = "company_name";
	private static final String pro_login_id = "login_id";
	private static final String pro_qualification = "qualification";
	private static final String pro_year_of_practice = "year_of_practice";
	private static final String pro_specialty = "specialty";
	private static final String pro_address = "address";
	private static final String pro_office_contact = "office_contact";
	private static final String pro_photo_hash = "photo_hash";
	private static final String pro_binding_status = "binding_status";

	/**
	 * Kept in the same order as the CREATE TABLE columns.
	 */
	private static final String[] COLUMNS_PROFESSIONAL = {pro_id, pro_client_user_id,
		pro_name, pro_company_name, pro_login_id, pro_qualification, pro_year_of_practice,
		pro_specialty, pro_address, pro_office_contact, pro_photo_hash, pro_binding_status};

	private SQLiteDatabase db = null; // a database reference

	public SQLiteDatabase getDb()
	{
		return db;
	}

	public void onDBCreate(SQLiteDatabase oDb)
	{
		// Create the table when it's being created
		String CREATE_PROFESSIONAL_TABLE = "CREATE TABLE " + pro_table_name + " (" +
				pro_id + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
				pro_client_user_id + " INTEGER, " +
				pro_name + " VARCHAR(255), " +
				pro_company_name + " VARCHAR(255), " +
				pro_login_id + " VARCHAR(255), " +
				pro_qualification + " VARCHAR(255), " +
				pro_year_of_practice + " VARCHAR(255), " +
				pro_specialty + " VARCHAR(255), " +
				pro_address + " VARCHAR(1000), " +
				pro_office_contact + " VARCHAR(255), " +
				pro_photo_hash + " VARCHAR(40), " +
				pro_binding_status + " VARCHAR(10)) ";

		// exeQueryProfessional reads columns by position (0 to 11). Adding or reordering columns
		// here shifts every index there.
		oDb.execSQL(CREATE_PROFESSIONAL_TABLE);

		// The following constraint ensures that the same owner/login pair never exists twice
		// in this table, so insert with CONFLICT_REPLACE updates the existing record
		oDb.execSQL("CREATE UNIQUE INDEX unique_key ON prof_profile(" + pro_client_user_id + "," + pro_login_id + ");");

		// Keep the database reference
		db = oDb;
	}

	public void onDBUpgrade(SQLiteDatabase oDb, int iOldV, int iNewV)
	{
		if( iNewV > iOldV )
		{
			// Upgrade the existing database
			// Now before upgrade, we would check whether the previous table exist,
			// in case from user upgrading from a very old version

			if (iOldV < 2)
			{
				Cursor exist_professional_table = oDb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + pro_table_name + "'", null);

				// if the table to upgrade from doesn't exist, create the brand new table
				if(exist_professional_table != null)
				{
					if (exist_professional_table.getCount() <= 0)
					{
						//If it's completely a new table, it will fall under here.
						onDBCreate(oDb);
					}

					exist_professional_table.close();
				}
			}
		}
		else
		{
			// Do database removal, and install again
			// Remove the old table
			oDb.execSQL("DROP TABLE IF EXISTS " + table_PROFESSIONAL);

			// now add a new table
			onDBCreate(oDb);
		}
	}

	public void onDBOpen(SQLiteDatabase oDb)
	{
		db = oDb;
	}

	/**
	 * db must already have been set by onDBCreate or onDBOpen. An empty list writes nothing. Each
	 * row is keyed by client_id plus mProLoginId.
	 */
	public void insertOrUpdateProfessional( int client_id, ArrayList<ProfessionalProfileData> Professional )
	{
		for( ProfessionalProfileData Linked : Professional )
		{
			ContentValues values = new ContentValues();

			values.put(pro_client_user_id, client_id);
			values.put(pro_name, Linked.mProName);
			values.put(pro_company_name, Linked.mCompanyName);
			values.put(pro_login_id, Linked.mProLoginId);
			values.put(pro_qualification, Linked.mQualification);
			values.put(pro_year_of_practice, Linked.mYearOfPractice);
			values.put(pro_specialty, Linked.mSpecialty);
			values.put(pro_address, Linked.mAddress);
			values.put(pro_office_contact, Linked.mOfficeContact);
			values.put(pro_photo_hash, Linked.mPhotoHash);
			values.put(pro_binding_status, Linked.mBindingStatus);

			// replace any existing row with the same owner and login id
			db.insertWithOnConflict( pro_table_name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * The query must return all twelve columns in table order, as SELECT * does. A closed database
	 * or a null cursor gives an empty list, not null.
	 */
	public ArrayList<ProfessionalProfileData> exeQueryProfessional(String query)
	{
		ArrayList<ProfessionalProfileData> profInfo = new ArrayList<ProfessionalProfileData>();

		// check database valid first
		if ( (db != null) && (db.isOpen()) )
		{
			Cursor cursor = null;

			// Only the query itself runs under the lock. Reading the cursor happens outside it.
			synchronized(this)
			{
				cursor = db.rawQuery(query, null);
			}

			if (cursor == null)
				return new ArrayList<ProfessionalProfileData>();

			if (!cursor.isClosed())
			{
				if (cursor.moveToFirst())
				{
					do
					{
						ProfessionalProfileData pData = new ProfessionalProfileData();

						pData.mLocalId = cursor.getInt(0);
						pData.mClientLocalId = cursor.getInt(1);
						pData.mProName = cursor.getString(2);
						pData.mCompanyName = cursor.getString(3);
						pData.mProLoginId = cursor.getString(4);
						pData.mQualification = cursor.getString(5);
						pData.mYearOfPractice = cursor.getString(6);
						pData.mSpecialty = cursor.getString(7);
						pData.mAddress = cursor.getString(8);
						pData.mOfficeContact = cursor.getString(9);
						pData.mPhotoHash = cursor.getString(10);
						pData.mBindingStatus = cursor.getString(11);

						profInfo.add(pData);

					} while (cursor.moveToNext());
				}
			}

			cursor.close();

			return profInfo;
		}
		else
		{
			// if database closed, just return empty
			return new ArrayList<ProfessionalProfileData>();
		}
	}

	public ArrayList<ProfessionalProfileData> getInvitation( int clientLocalId )
	{
		// We will handle "pending" profile on client first
		String query = "SELECT * FROM " + pro_table_name +
						" WHERE " + pro_client_user_id + "=" + clientLocalId +
						" AND " + pro_binding_status  + "='" + BINDING_STATUS.PENDING.toString() + "'";

		return exeQueryProfessional(query);
	}

	/**
	 * Changes only the row for this owner and login id. If no row matches, nothing changes.
	 * Declined invitations are marked UNBINDED, not deleted.
	 */
	public void updateProfessionalBindingState( String proLoginID, int clientLocalID, boolean accepted )
	{
		String query = "";

		if( accepted )
		{
			query = "UPDATE " + pro_table_name + " SET " + pro_binding_status + "='" + BINDING_STATUS.BINDED.toString() + "'" +
					" WHERE " + pro_client_user_id + "=" + clientLocalID + " AND " + pro_login_id + "=?";

		}
		else
		{
			query = "UPDATE " + pro_table_name + " SET " + pro_binding_status + "='" + BINDING_STATUS.UNBINDED.toString() + "'" +
					" WHERE " + pro_client_user_id + "=" + clientLocalID + " AND " + pro_login_id + "=?";
		}

		// login id is bound as an argument
		db.execSQL(query, new Object[]{ proLoginID });
	}
}
