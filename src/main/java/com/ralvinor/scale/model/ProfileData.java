/*
 * Holds one user's profile, with weights in kilograms times 100 and height in centimetres times
 * 100 (18000 is 180 cm). From it, the code derives age, imperial conversions and a starting
 * calorie goal. Date fields are kept as yyyy-MM-dd text, and the setters normalise them through
 * getDate. The type can be Java-serialised or written to an Android parcel, whose read order must
 * match writeToParcel field for field.
 */
package com.ralvinor.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileData  implements Serializable, Parcelable{

	public int mId;
	public String mEmail;
	public String mName;
	public boolean mIsMale;
	private String mBirthday;
	public int mHeight;

	public int mWeight;	//kilograms times 100
	
	public int mWeightGoal;
	private String mWeightGoalDate;
	
	public int mWeightStart;
	private String mWeightStartDate;
	
	public boolean mIsMetric;
	public String mPhotoHash;

	public boolean mIsBMIStandardGlobal;
	public Calendar mLastUpdate;

	/**
	 * lastUpdate starts at epoch 0, so in a sync any server profile with a later update replaces
	 * this one. Goal and start dates are today, using MONTH+1 because Calendar months start at 0,
	 * and one-digit months or days are not zero-padded.
	 */
	public ProfileData() {
		mId = 1;
		mEmail = "";
		mName = "GLANCE";
		mIsMale = true;
		mBirthday = "1991-01-01";
		mHeight = 18000;
		mWeight = 7500;
		mWeightGoal = 7500;
		Calendar cal = Calendar.getInstance();
		mWeightGoalDate = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
		mWeightStart = mWeightGoal;
		mWeightStartDate = mWeightGoalDate;
		mIsMetric = true;
		mPhotoHash="";
		mIsBMIStandardGlobal = true;
		mLastUpdate = Calendar.getInstance();
		mLastUpdate.setTimeInMillis(0);

	}

	protected ProfileData(Parcel in) {
		mId = in.readInt();
		mEmail = in.readString();
		mName = in.readString();
		mIsMale = in.readByte() != 0;
		mBirthday = in.readString();
		mHeight = in.readInt();
		mWeight = in.readInt();
		mWeightGoal = in.readInt();
		mWeightGoalDate = in.readString();
		mWeightStart = in.readInt();
		mWeightStartDate = in.readString();
		mIsMetric = in.readByte() != 0;
		mPhotoHash = in.readString();
		mIsBMIStandardGlobal = in.readByte() != 0;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public Date getDate(String dateInStr){
		SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			// The first parse sets a fallback. If dateInStr does not parse, the exception is
			// printed and the default birthday's date is returned instead of null.
			date = sdateFormat.parse("1991-01-01");
			date = sdateFormat.parse(dateInStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public void setBirthday(String dateInStr) {
		SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Round-tripping through getDate stores any parsable input as zero-padded yyyy-MM-dd.
		mBirthday = sdateFormat.format(getDate(dateInStr));
	}
	
	

	public int getAge(){
		Date date = getDate(mBirthday);
		Calendar now = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		dob.setTime(date);
		int year1 = now.get(Calendar.YEAR);
		int year2 = dob.get(Calendar.YEAR);
		int age = year1 - year2;
		// month*100+day orders dates within a year. Born on the 15th of March (215) with today the
		// 10th of March (210) means the birthday has not come yet, so age drops by one.
		int monthDay1 = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
		int monthDay2 = dob.get(Calendar.MONTH) * 100 + dob.get(Calendar.DAY_OF_MONTH);
		if (monthDay1 < monthDay2) {
			age--;
		}
		return age;
	}
	
	public String getWeightStartDate() {
		return mWeightStartDate;
	}

	public void setWeightStartDate(String strig) {
		// Null or empty input leaves the field as "" rather than today's date or the fallback.
		mWeightStartDate = "";
		if(strig == null || strig.length() < 1) {
			return;
		}
		SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mWeightStartDate = sdateFormat.format(getDate(strig));
	}
	
	public String getWeightGoalDate() {
		return mWeightGoalDate;
	}

	public void setWeightGoalDate(String strig) {
		mWeightGoalDate = "";
		if(strig == null || strig.length() < 1) {
			return;
		}
		SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mWeightGoalDate = sdateFormat.format(getDate(strig));
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mEmail);
		dest.writeString(mName);
		dest.writeByte((byte) (mIsMale ? 1 : 0));
		dest.writeString(mBirthday);
		dest.writeInt(mHeight);
		dest.writeInt(mWeight);
		dest.writeInt(mWeightGoal);
		dest.writeString(mWeightGoalDate);
		dest.writeInt(mWeightStart);
		dest.writeString(mWeightStartDate);
		dest.writeByte((byte) (mIsMetric ? 1 : 0));
		dest.writeString(mPhotoHash);
		dest.writeByte((byte) (mIsBMIStandardGlobal ? 1 : 0));
	}

	public static final Parcelable.Creator<ProfileData> CREATOR = new Parcelable.Creator<ProfileData>() {
		@Override
		public ProfileData createFromParcel(Parcel in) {
			return new ProfileData(in);
		}

		@Override
		public ProfileData[] newArray(int size) {
			return new ProfileData[size];
		}
	};

	/**
	 * Converts a weight in kilograms to pounds.
	 *
	 * @return weight in lbs.
	 */
	public static double convertKG2LBS(double weightInKG) {
		return weightInKG * 2.204622507095337;
	}
	
	public double convertKG2LBS() {
		// mWeight 7500 is 75 kg, which gives about 165.35 lbs.
		return convertKG2LBS((double)mWeight / 100);
	}
	
	public double getWeightGoalInLBS() {
		return convertKG2LBS((double)mWeightGoal / 100);
	}

	public double getWeightStartInLBS() {
		return convertKG2LBS((double)mWeightStart / 100);
	}
	
	public int getHeightFTInInches() {
		// n is inches times 100. For 18000, n = 7087, ft = 5 and inch = round(10.87) = 11, so the
		// height is 5 ft 11 in. When inch rounds to 12, the foot count rises and
		// getHeightInchInInches reports 0; for example, n = 7160 gives 6 ft 0 in.
		double n = Math.round(mHeight*0.393700787);
		int ft = (int) Math.floor(n/1200);
		int inch = (int)Math.round((n-ft*1200)/100);
		if (inch==12) {
			ft=ft+1;
		} 
		return ft;
	}

	public int getHeightInchInInches() {
		double n = Math.round(mHeight*0.393700787);
		int ft = (int) Math.floor(n/1200);
		int inch = (int)Math.round((n-ft*1200)/100);
		return inch==12 ? 0: inch;
	}

	/**
	 * This static function is used for calculating the beginning user calorie goal with user profile
	 * @param profileData
	 * @return The calculated calorie, rounded down to a multiple of ten
	 */
	static public int getCalculateGoalWithProfile(ProfileData profileData) {
		// Calculate beginning goal
		double result;
		if ( profileData.mIsMale ) {
			// Weight and height are divided by 100 back to kg and cm. The male default (7500,
			// 18000) at age 30 gives 1031.25 + 900 - 202.8 + 66 = 1794.45. Times 1.2 that is
			// 2153.34, which floors to tens as 2150.
			result = 13.75 * ((double)profileData.mWeight) / 100.0 + 5 * ((double) profileData.mHeight) / 100 - 6.76 * profileData.getAge() + 66 ;
		} else {
			result = 9.56 * ((double) profileData.mWeight) / 100.0 + 1.85 * ((double) profileData.mHeight) / 100 - 4.68 * profileData.getAge() + 655;
		}
		result*=1.2;
		result = Math.floor(result / 10);
		result*=10;

		return (int)(result);

	}
}
