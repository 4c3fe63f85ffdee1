/*
 * Shows each locally stored weight record as one list item of raw measurement values plus its
 * upload flag, for a debug history screen. The held list feeds getView, getCount, getItem and
 * getItemId, and each row view is a LinearLayout holding one inflated copy of the given layout.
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
import com.ralvinor.scale.data.SQLiteTableWeightHelper;

import java.util.ArrayList;

public class HistoryDebugWeightItemAdapter extends ArrayAdapter<SQLiteTableWeightHelper.WeightTableData>
{
	private int mLayoutResId;
	private ArrayList<SQLiteTableWeightHelper.WeightTableData> mWeightDataArrayList;

	public HistoryDebugWeightItemAdapter(Context context,
								   int layoutResourceId,
								   ArrayList<SQLiteTableWeightHelper.WeightTableData> weightData)
	{
		// Only the layout id reaches super; the items live in mWeightDataArrayList, which is why
		// getCount and getItem are overridden rather than left to ArrayAdapter.
		super(context, layoutResourceId);

		mLayoutResId = layoutResourceId;

		mWeightDataArrayList = weightData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SQLiteTableWeightHelper.WeightTableData wtd = mWeightDataArrayList.get(position);

		LinearLayout linearView;

		// A recycled convertView is reused as is and only its text is rewritten, so every field
		// below must be set on each call or a reused row would keep the previous record's value.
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
		mTextView.setText("" + wtd.mUserId);

		mTextView = (TextView)linearView.findViewById(R.id.weight);
		mTextView.setText("" + wtd.mWeightData.mWeight);

		mTextView = (TextView)linearView.findViewById(R.id.fat);
		mTextView.setText("" + wtd.mWeightData.mFat);

		mTextView = (TextView)linearView.findViewById(R.id.hydration);
		mTextView.setText("" + wtd.mWeightData.mHydration);

		mTextView = (TextView)linearView.findViewById(R.id.body_substance);
		mTextView.setText("" + wtd.mWeightData.mBodySubstance);

		mTextView = (TextView)linearView.findViewById(R.id.muscle);
		mTextView.setText("" + wtd.mWeightData.mMuscle);

		mTextView = (TextView)linearView.findViewById(R.id.metabolism);
		mTextView.setText("" + wtd.mWeightData.mMetabolism);

		mTextView = (TextView)linearView.findViewById(R.id.bmi);
		mTextView.setText("" + wtd.mWeightData.mBMI);

		mTextView = (TextView)linearView.findViewById(R.id.visceral_fat);
		mTextView.setText("" + wtd.mWeightData.mVisceralFat);

		mTextView = (TextView)linearView.findViewById(R.id.metabolic_age);
		mTextView.setText("" + wtd.mWeightData.mMetabolicAge);

		mTextView = (TextView)linearView.findViewById(R.id.record_ts);
		// The 1$ index reuses one timestamp argument for each part, printed as year-month-day
		// hour:minute:second with a 24-hour clock.
		mTextView.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", wtd.mWeightData.mRecordTS) );

		mTextView = (TextView)linearView.findViewById(R.id.is_uploaded);
		mTextView.setText(wtd.mIsUploaded ? "Yes" : "No" );

		return linearView;
    }

	public int getCount()
	{
		return mWeightDataArrayList.size();
	}

	public SQLiteTableWeightHelper.WeightTableData getItem(int position)
	{
		return mWeightDataArrayList.get(position);
	}

	public long getItemId(int position)
	{
		// The id is just the position, so it does not stay with a record when the list is
		// reordered or items are removed.
		return position;
	}
}
