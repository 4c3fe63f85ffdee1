/*
 * Carries one professional's profile through Android parcels and adds a readable photo file name
 * and setters for the binding status. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: two ints, then ten strings. Adding a field means changing both in
 * step, or every later field lands in the wrong member.
 */
package com.ralvinor.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfessionalProfileData implements Parcelable{
	
	public String mBindingStatus;
	public String mPhotoHash;
	public String mAddress;
	public String mYearOfPractice;
	public String mOfficeContact;
	public int mLocalId;
	public int mClientLocalId;
	public String mProName;
	public String mCompanyName;
	public String mProLoginId;
	public String mQualification;
	public String mSpecialty;
	
	/**
	 * Only the constants' names are kept, as mBindingStatus text via toString, for example
	 * "BINDED".
	 */
	private enum BindingStatus{
		BINDED,
		UNBINDED,
		PENDING
	}
	
	
	
	public ProfessionalProfileData (Parcel in)
	{
		mLocalId = in.readInt();
		mClientLocalId = in.readInt();
		mProName = in.readString();
		mCompanyName = in.readString();
		mProLoginId = in.readString();
		mQualification = in.readString();
		mYearOfPractice = in.readString();
		mSpecialty = in.readString();
		mAddress = in.readString();
		mOfficeContact = in.readString();
		mPhotoHash = in.readString();
		mBindingStatus = in.readString();
	}
	
	public ProfessionalProfileData ()
	{
		
	}
	
	@Override
	public int describeContents() {
	    return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLocalId);
		dest.writeInt(mClientLocalId);
		dest.writeString(mProName);
		dest.writeString(mCompanyName);
		dest.writeString(mProLoginId);
		dest.writeString(mQualification);
		dest.writeString(mYearOfPractice);
		dest.writeString(mSpecialty);
		dest.writeString(mAddress);
		dest.writeString(mOfficeContact);
		dest.writeString(mPhotoHash);
		dest.writeString(mBindingStatus);
	}
	
	//The static field CREATOR, which is an object implementing the Parcelable.Creator interface
	 public static final Parcelable.Creator<ProfessionalProfileData> CREATOR
	 = new Parcelable.Creator<ProfessionalProfileData>() {
			
			@Override
			public ProfessionalProfileData[] newArray(int size) {
			    return new ProfessionalProfileData[size];
			}
			
			@Override
			public ProfessionalProfileData createFromParcel(Parcel in) {
				return new ProfessionalProfileData(in);
			}
		};
		
		public String getProfilePhotoName()
		{
			// Maps '@' and '-' to '_' and appends the hash. Login "a-b@c" with hash "h1" gives
			// "a_b_c_h1.jpg". mProLoginId must be non-null, and a null mPhotoHash would appear as
			// "null".
			return mProLoginId.replace("@", "_").replace("-", "_") + "_" + mPhotoHash +".jpg";
		}
		
		public void setBinded()
		{
			mBindingStatus = BindingStatus.BINDED.toString();
		}
		
		public void setUnbinded()
		{
			mBindingStatus = BindingStatus.UNBINDED.toString();
		}


}
