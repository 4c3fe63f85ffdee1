/*
 * Shows each locally stored profile row as one list item of raw field values, for a debug history
 * screen. The constructor keeps the caller's list and layout id; getView builds or reuses a row
 * view and fills its text views from the entry at that position, while getCount, getItem and
 * getItemId all answer from that same list.
 */
package com.ralvinor.scale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.data.SQLiteTableProfileHelper;

import java.util.ArrayList;

public class HistoryDebugProfileItemAdapter extends ArrayAdapter<SQLiteTableProfileHelper.ProfileTableData>
{
	private int mLayoutResId;
	private ArrayList<SQLiteTableProfileHelper.ProfileTableData> mProfileDataArrayList;

	public HistoryDebugProfileItemAdapter(Context context,
								   int layoutResourceId,
								   ArrayList<SQLiteTableProfileHelper.ProfileTableData> profileData)
	{
		// Only the layout id reaches super, so ArrayAdapter's own item storage stays empty; that
		// is why getCount and getItem are overridden below to read mProfileDataArrayList instead.
		super(context, layoutResourceId);

		mLayoutResId = layoutResourceId;

		mProfileDataArrayList = profileData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SQLiteTableProfileHelper.ProfileTableData ptd = mProfileDataArrayList.get(position);

		LinearLayout linearView;

		// A new row is a LinearLayout with the layout inflated into it (attachToRoot true), so
		// every view this method returns is a LinearLayout, which is what lets the recycled
		// convertView be cast in the else branch.
		if (convertView == null)
		{
			linearView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater mLayoutInflater = (LayoutInflater)getContext().getSystemService(inflater);
			mLayoutInflater.inflate(mLayoutResId, linearView, true);
		}
		else
		{
			linearView = (LinearLayout)convertView;
		}

		TextView mTextView;

		mTextView = (TextView)linearView.findViewById(R.id.user_id);
		// Concatenating with "" turns the number into a String so the CharSequence overload of
		// setText runs; passing the int alone would pick setText(int) and treat 7 as a resource id
		// rather than show "7".
		mTextView.setText("" + ptd.mProfileData.mId);

		mTextView = (TextView)linearView.findViewById(R.id.email);
		mTextView.setText(ptd.mProfileData.mEmail);

		mTextView = (TextView)linearView.findViewById(R.id.name);
		mTextView.setText(ptd.mProfileData.mName);

		mTextView = (TextView)linearView.findViewById(R.id.is_male);
		mTextView.setText( ptd.mProfileData.mIsMale ? "Yes" : "No" );

		mTextView = (TextView)linearView.findViewById(R.id.birthday);
		mTextView.setText(ptd.mProfileData.getBirthday());

		mTextView = (TextView)linearView.findViewById(R.id.height);
		mTextView.setText( "" + ptd.mProfileData.mHeight );

		mTextView = (TextView)linearView.findViewById(R.id.weight);
		mTextView.setText("" + ptd.mProfileData.mWeight);

		mTextView = (TextView)linearView.findViewById(R.id.weight_goal);
		mTextView.setText("" + ptd.mProfileData.mWeightGoal);

		mTextView = (TextView)linearView.findViewById(R.id.weight_goal_date);
		mTextView.setText(ptd.mProfileData.getWeightGoalDate());

		mTextView = (TextView)linearView.findViewById(R.id.weight_start);
		mTextView.setText("" + ptd.mProfileData.mWeightStart);

		mTextView = (TextView)linearView.findViewById(R.id.weight_start_date);
		mTextView.setText(ptd.mProfileData.getWeightStartDate());

		mTextView = (TextView)linearView.findViewById(R.id.is_metric);
		mTextView.setText( ptd.mProfileData.mIsMetric ? "Yes" : "No" );

		mTextView = (TextView)linearView.findViewById(R.id.photo_hash);
		mTextView.setText(ptd.mProfileData.mPhotoHash);

		mTextView = (TextView)linearView.findViewById(R.id.last_sync);
		// The 1$ index reuses the single argument for every field, giving year-month-day
		// hour:minute:second with zero-padded two-digit parts and a 24-hour clock; the argument
		// must be a type the %t conversion accepts.
		mTextView.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", ptd.mProfileData.mLastUpdate) );

		mTextView = (TextView)linearView.findViewById(R.id.last_weight_sync);
		mTextView.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", ptd.mWeightLastSync) );

		return linearView;
    }

	public int getCount()
	{
		return mProfileDataArrayList.size();
	}

	public SQLiteTableProfileHelper.ProfileTableData getItem(int position)
	{
		return mProfileDataArrayList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
}
