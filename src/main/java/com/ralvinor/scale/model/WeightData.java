/*
 * Holds one body-composition reading as integer metrics plus a record time, and rates each metric
 * against fixed thresholds chosen by sex and, for some metrics, by age band. A reading can be
 * deep-copied, sent through Java serialisation, or passed through an Android Parcel; the Parcel
 * reader and writer share a field order that differs from the declaration order. Every score
 * method returns 0 when its metric holds no reading. Higher raw values never lower a score.
 */
package com.ralvinor.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;

public class WeightData implements Serializable, Parcelable
{
	public int mWeight = 0;
	public int mBMI = 0;
	public int mFat = 0;
	public int mHydration = 0;
	public int mVisceralFat = 0;
	public int mBodySubstance = 0;
	public int mMuscle = 0;
	public int mMetabolism = 0;
    public int mMetabolicAge;

    /**
     * The no-arg constructor sets this to the current time; the response parser then overwrites it
     * with setTimeInMillis.
     */
    public Calendar mRecordTS;

    public WeightData() {
        mRecordTS = Calendar.getInstance();
    }

	/**
	 * Clones the Calendar so that later setTimeInMillis calls on the copy leave the source
	 * unchanged. newData and its mRecordTS must not be null.
	 */
	public WeightData(WeightData newData)
	{
		mWeight = newData.mWeight;
		mBMI = newData.mBMI;
		mFat = newData.mFat;
		mHydration = newData.mHydration;
		mVisceralFat = newData.mVisceralFat;
		mBodySubstance = newData.mBodySubstance;
		mMuscle = newData.mMuscle;
		mMetabolism = newData.mMetabolism;
		mMetabolicAge = newData.mMetabolicAge;

        mRecordTS = (Calendar)newData.mRecordTS.clone();
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them, with mMetabolicAge before
     * mMetabolism and mMuscle. Reordering only one side would shift values into the wrong fields.
     */
    protected WeightData(Parcel in) {
        mWeight = in.readInt();
        mBMI = in.readInt();
        mFat = in.readInt();
        mHydration = in.readInt();
        mVisceralFat = in.readInt();
        mBodySubstance = in.readInt();
        mMetabolicAge = in.readInt();
        mMetabolism = in.readInt();
        mMuscle = in.readInt();
        mRecordTS = (Calendar) in.readSerializable();
    }

    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<WeightData> CREATOR = new Creator<WeightData>() {
        @Override
        public WeightData createFromParcel(Parcel in) {
            return new WeightData(in);
        }

        @Override
        public WeightData[] newArray(int size) {
            return new WeightData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWeight);
        dest.writeInt(mBMI);
        dest.writeInt(mFat);
        dest.writeInt(mHydration);
        dest.writeInt(mVisceralFat);
        dest.writeInt(mBodySubstance);
        dest.writeInt(mMetabolicAge);
        dest.writeInt(mMetabolism);
        dest.writeInt(mMuscle);
        // Parcel has no Calendar type, so the Calendar goes in as a Serializable and is cast back
        // when read.
        dest.writeSerializable(mRecordTS);
    }

    /**
     * Maps mBMI to 3 through 9, mixing strict and inclusive bounds. A male at 2500 scores 6 and at
     * 2501 scores 7. A female at 2300 scores 6 and at 2350 scores 7. A value of 0 or below returns
     * 0.
     */
    public int getBMIScore(boolean isMale) {
        if (mBMI > 0)
        {
            if (isMale) {
                if      (mBMI < 1850)          return 3;
                else if (mBMI < 2070)           return 4;
                else if (mBMI < 2280)          return 5;
                else if (mBMI <= 2500)          return 6;
                else if (mBMI < 2750)          return 7;
                else if (mBMI <= 3000)         return 8;
                else                            return 9;
            } else {
                if (mBMI < 1850)               return 3;
                else if (mBMI < 2000)           return 4;
                else if (mBMI < 2150)          return 5;
                else if (mBMI <= 2300)          return 6;
                else if (mBMI < 2400)          return 7;
                else if (mBMI <= 2500)          return 8;
                else                            return 9;
            }
        } else {
            return 0;
        }
    }
	
	/**
	 * Picks a table by sex and age band. Males use under 40, 40–59 and 60+; females have an extra
	 * under-13 band. Example: a 45-year-old male with mFat 1900 passes the 1100, 1470 and 1830
	 * checks and hits <= 2200, scoring 6.
	 */
	public int getFatScore(int age, boolean isMale)
	{
		if( mFat <= 0 ) {
			return 0;
		} else if( isMale ) {
			if(age < 40 ) {
				if		(mFat < 800)		return 3;
				else if	(mFat < 1170)	    return 4;
				else if	(mFat < 1530)	    return 5;
				else if	(mFat <= 1900)	    return 6;
				else if	(mFat < 2200)	    return 7;
				else if	(mFat <= 2500)	    return 8;
				else						return 9;
			}
            else if(age < 60 ) {
                if		(mFat < 1100)	    return 3;
                else if	(mFat < 1470)	    return 4;
                else if	(mFat < 1830)	    return 5;
                else if	(mFat <= 2200)	    return 6;
                else if	(mFat < 2500)	    return 7;
                else if	(mFat <= 2800)	    return 8;
                else						return 9;
            }
            else {
				if		(mFat < 1300)		return 3;
				else if	(mFat < 1700)	    return 4;
				else if	(mFat < 2100)	    return 5;
				else if	(mFat <= 2500)	    return 6;
				else if	(mFat < 2750)	    return 7;
				else if	(mFat <= 3000)	    return 8;
				else						return 9;
			}
		} else {
			if(age < 13 ) {
				if		(mFat < 700)		return 3;
				else if	(mFat < 1100)	    return 4;
				else if	(mFat < 1500)	    return 5;
				else if	(mFat <= 1900)	    return 6;
				else if	(mFat < 2200)	    return 7;
				else if	(mFat <= 2500)	    return 8;
				else						return 9;
			}
			else if(age < 40 ) {
				if		(mFat < 2050)	    return 3;
				else if	(mFat < 2430)  	    return 4;
				else if	(mFat < 2820)	    return 5;
				else if	(mFat <= 3200)	    return 6;
				else if	(mFat < 3500)	    return 7;
				else if	(mFat <= 3800)	    return 8;
				else						return 9;
			}
			else if(age < 60 ) {
				if		(mFat < 2300)	    return 3;
				else if	(mFat < 2700)	    return 4;
				else if	(mFat < 3100)	    return 5;
				else if	(mFat <= 3500)	    return 6;
				else if	(mFat < 3750)	    return 7;
				else if	(mFat <= 4000)	    return 8;
				else						return 9;
			}
			else {
				if		(mFat < 2400)	    return 3;
				else if	(mFat < 2800)	    return 4;
				else if	(mFat < 3200)	    return 5;
				else if	(mFat <= 3600)	    return 6;
				else if	(mFat < 3900)	    return 7;
				else if	(mFat <= 4200)	    return 8;
				else						return 9;
			}
		}
	}
	
	/**
	 * Scores only 3 through 6, and the female thresholds sit 500 lower. Example: a male at 5500
	 * fails < 5500 and passes < 6000, scoring 5.
	 */
	public int getWaterScore(boolean isMale)
	{
		if( mHydration <= 0 ) {
			return 0;
		} else if( isMale ) {
			if(mHydration < 5000) 			return 3;
			else if(mHydration < 5500)		return 4;
			else if(mHydration < 6000)		return 5;
			else							return 6;
		} else {
			if(mHydration < 4500) 			return 3;
			else if(mHydration < 5000)		return 4;
			else if(mHydration < 5500)		return 5;
			else							return 6;
		}
	}
	
	/**
	 * The same 3-to-9 ladder for both sexes, with different cut points. A female at 1000 scores 6
	 * and at 1001 scores 7, while a male scores 6 up to 1200.
	 */
	public int getVisceralFatScore(boolean isMale)
	{
		if( mVisceralFat <= 0 ) {
			return 0;
		} else if( isMale ){
			if(mVisceralFat < 100)			return 3;
			else if(mVisceralFat < 430)		return 4;
			else if(mVisceralFat < 770)		return 5;
			else if(mVisceralFat <= 1200)	return 6;
			else if(mVisceralFat < 1350)	return 7;
			else if(mVisceralFat <= 1500)	return 8;
			else							return 9;
		} else {
			if(mVisceralFat < 100)			return 3;
			else if(mVisceralFat < 400)		return 4;
			else if(mVisceralFat < 700)		return 5;
			else if(mVisceralFat <= 1000)	return 6;
			else if(mVisceralFat < 1250)	return 7;
			else if(mVisceralFat <= 1500)	return 8;
			else							return 9;
		}
	}

	/**
	 * Scores only 3 (below the threshold) or 6, using age bands under 21, 21–60 and 61+. A
	 * 30-year-old female at 250 scores 6; at 249 she scores 3.
	 */
	public int getBodySubstanceScore(int age, boolean isMale)
	{
		if( mBodySubstance <= 0 ) {
			return 0;
		}
		if( isMale ) {
			if( age < 21 ) {
				if(mBodySubstance < 150) 	return 3;
				else						return 6;
			} else if( age < 61 )  {
				if(mBodySubstance < 280) 	return 3;
				else						return 6;
			} else {
				if(mBodySubstance < 240) 	return 3;
				else						return 6;
			}
		} else {
			if( age < 21 ) {
				if(mBodySubstance < 140) 	return 3;
				else						return 6;
			} else if( age < 61 )  {
				if(mBodySubstance < 250) 	return 3;
				else						return 6;
			} else {
				if(mBodySubstance < 200) 	return 3;
				else						return 6;
			}
		}
	}
	
	/**
	 * Scores only 3, 5 or 6, never 4, using age bands under 41, 41–60 and 61+. A 50-year-old male
	 * at 3940 scores 5; at 3941 he scores 6.
	 */
	public int getMuscleScore(int age, boolean isMale)
	{
		if( mMuscle <= 0 ) {
			return 0;
		} else if( isMale ) {
			if(age < 41)	{
				if(mMuscle < 3340) 			return 3;
				else if(mMuscle <= 3950)	return 5;
				else						return 6;
			} else if(age < 61)	{
				if(mMuscle < 3320) 			return 3;
				else if(mMuscle <= 3940)	return 5;
				else						return 6;
			} else {
                if(mMuscle < 3300) 			return 3;
                else if(mMuscle <= 3880)	return 5;
                else						return 6;
			}
		} else {
            if(age < 41)	{
                if(mMuscle < 2440) 			return 3;
                else if(mMuscle <= 3020)	return 5;
                else						return 6;
            } else if(age < 61)	{
                if(mMuscle < 2420) 			return 3;
                else if(mMuscle <= 3030)	    return 5;
                else						return 6;
            } else {
                if(mMuscle < 2400) 			return 3;
                else if(mMuscle <= 2990)	    return 5;
                else						return 6;
            }
		}
	}
	
	/**
	 * Scores the gap between metabolic age and actual age. Only an mMetabolicAge of exactly 0
	 * counts as no reading. Any gap of 1 or less, including negative gaps, scores 6. Example: 45
	 * against age 42 gives a gap of 3 and a score of 8, while 50 against 42 gives 9.
	 */
	public int getBodyAgeScore(int age)
	{
		if( mMetabolicAge == 0 ) {
			return 0;
		} else {
			int dif = mMetabolicAge - age;
			if(dif <= 1)			    return 6;
			else if(dif == 2)			return 7;
			else if(dif == 3)			return 8;
			else						return 9;
		}
	}
}
