/*
 * Runs at most one background sync at a time between the device's stored user data and the server,
 * using the listeners' HTTP request manager. newSyncTask starts either a full sync (profile, then
 * professional profiles, then weights) or a weights-only sync. It refuses to start while the
 * static task slot is occupied. Each sync task empties the slot in onPostExecute, and
 * cancelRunningTask empties it on cancellation. Both sync kinds share syncWeight, which downloads
 * newer server weights before uploading pending local ones. Results reach the user on the UI
 * thread through a forced logout, an activity refresh or toasts.
 */
package com.ralvinor.scale.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.listener.ManagerUserDataListener;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.model.ProfessionalProfileData;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.ResourceServerResponse;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.AppPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SyncServerManager {
	public enum SyncType {
		SyncAll,
		SyncWeightForUploadButton,
		SyncWeightForProfile
	}

	/**
	 * Non-null means a sync is running, which is all isSyncingServer checks. Only newSyncTask
	 * fills the slot, and onPostExecute or cancelRunningTask clear it.
	 */
	private static AsyncTask sSyncServerAsyncTask = null;

	/**
	 * Returns false while the slot is taken. Otherwise it starts the task for type and returns
	 * true. Both weight types share one task class and differ only in whether success toasts
	 * appear.
	 */
	public static boolean newSyncTask(NetworkActivityListener networkListener, ManagerUserDataListener userDataListener, SyncType type, Context context) {
		if (!isSyncingServer()) {
			if (type == SyncType.SyncAll) {
				sSyncServerAsyncTask = new SyncServerAllDataAsyncTask(networkListener, userDataListener, context);
				sSyncServerAsyncTask.execute(new Void[]{null, null, null});
			} else if (type == SyncType.SyncWeightForUploadButton || type == SyncType.SyncWeightForProfile) {
				sSyncServerAsyncTask = new SyncServerWeightDataAsyncTask(networkListener, userDataListener, context, type==SyncType.SyncWeightForUploadButton);
				sSyncServerAsyncTask.execute(new Void[]{null, null, null});
			}
			return true;
		}
		return false;
	}

	public static void cancelRunningTask() {
		if (sSyncServerAsyncTask != null) {
			sSyncServerAsyncTask.cancel(true);//(boolean) mayInterruptIfRunning
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the slot must be
			// cleared here or every later newSyncTask would be refused.
			sSyncServerAsyncTask = null;
		}
	}

	public static boolean isSyncingServer() {
		return sSyncServerAsyncTask != null;
	}

	private static class SyncServerAllDataAsyncTask extends AsyncTask<Void, Void, Void> {
		NetworkActivityListener mNetworkListener = null;
		ManagerUserDataListener mUserDataListener = null;
		Context mContext = null;

		/**
		 * Set on the worker thread and acted on in onPostExecute, so ForceLogout runs on the UI
		 * thread.
		 */
		boolean mIfForceLogoutInPost = false;


		public SyncServerAllDataAsyncTask(NetworkActivityListener networkListener, ManagerUserDataListener userDataListener, Context context) {
			super();
			mNetworkListener =  networkListener;
			mUserDataListener = userDataListener;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!AppPref.getLatestAccessToken().equals("")) { // Get profile and compare lastUpdate
				ResourceServerResponse resourceServerResponse = mNetworkListener.getHttpRequestManager().GetProfile();
				// 600 ends the sync quietly, while any other non-zero result ends it with a forced
				// logout.
				if (resourceServerResponse.getRequestResult() == 600) { // Means we have not networking
					return null;
				} else if (resourceServerResponse.getRequestResult() != 0) {
					mIfForceLogoutInPost = true;
					return null;
				} else {
					ProfileData profileData = resourceServerResponse.getProfile();
					ProfileData localProfileData = mUserDataListener.GetCurrentUserProfile();

					// Times are compared in milliseconds. Server 5000 ms against local 3000 ms
					// stores the server copy; the reverse uploads the local copy; equal times do
					// neither. A fresh ProfileData has lastUpdate 0, so any later server profile
					// replaces it.
					if (profileData.mLastUpdate.getTimeInMillis()>localProfileData.mLastUpdate.getTimeInMillis()) { 	  // Server latest_update  > local latest_update, should write profile data to local
						// Keeps the local values of these two fields through the overwrite.
						profileData.mId = localProfileData.mId;
						profileData.mIsBMIStandardGlobal = localProfileData.mIsBMIStandardGlobal;
						mUserDataListener.UpdateUserProfileFromServer(profileData);
					} else if (profileData.mLastUpdate.getTimeInMillis()<localProfileData.mLastUpdate.getTimeInMillis())  {	 // Server latest_update  < local latest_update, should upload profile
						mNetworkListener.getHttpRequestManager().UpdateProfile(localProfileData);
					}

					// Both calls run whatever the comparison gave. syncWeight's count is discarded
					// here, so a full sync shows no upload toast.
					syncProfessionalProfileWithServer(mNetworkListener, mUserDataListener);

					syncWeight(mNetworkListener, mUserDataListener);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void Void) {
			super.onPostExecute(Void);
			// Cleared first so that a newSyncTask issued from the callbacks below is accepted.
			sSyncServerAsyncTask = null;

			if (mIfForceLogoutInPost) {
				mNetworkListener.ForceLogout();
			}
			
			if(mContext instanceof MainActivity && !((Activity)mContext).isFinishing()){
				((MainActivity)mContext).updateInvitationUI();
			}
		}
	}

	private static class SyncServerWeightDataAsyncTask extends AsyncTask<Void, Void, Integer> {
		NetworkActivityListener mNetworkListener = null;
		ManagerUserDataListener mUserDataListener = null;
		Context mContext = null;
		boolean mIsDisplaySucceedInfo = false;

		public SyncServerWeightDataAsyncTask(NetworkActivityListener networkListener, ManagerUserDataListener userDataListener, Context context, boolean isDisplaySucceedInfo) {
			super();
			mNetworkListener =  networkListener;
			mUserDataListener = userDataListener;
			mContext = context;
			mIsDisplaySucceedInfo = isDisplaySucceedInfo;

		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!AppPref.getLatestAccessToken().equals("")) { // Get weight and compare lastUpdate
				return syncWeight(mNetworkListener, mUserDataListener);
			}

			// -2 lies outside syncWeight's results, so onPostExecute can tell "not attempted"
			// apart and shows nothing for it.
			return -2;
		}

		@Override
		protected void onPostExecute(Integer count) {
			super.onPostExecute(count);
			sSyncServerAsyncTask = null;
			// -1 always gets the failure toast. Other values get a count toast only for the upload
			// button: 3 gives "3" plus the plural text, while 0 or 1 use the singular. A 0 from a
			// server error therefore looks like an empty upload.
			if (count == -1) {
				Toast.makeText(mContext, R.string.login_msg_connect_network_fail, Toast.LENGTH_LONG).show();
			} else if (count != -2) {if (mIsDisplaySucceedInfo) {
				if (count > 1) {
					Toast.makeText(mContext, count + mContext.getResources().getString(R.string.dashboard_toast_upload_succeed_plural), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, count + mContext.getResources().getString(R.string.dashboard_toast_upload_succeed_singular), Toast.LENGTH_LONG).show();
				}
			}
			}
		}
	}

	/**
	 * Return: the number of the uploaded weights,
	 * Return -1 : there is networking issue
	 */
	private static int syncWeight(NetworkActivityListener listener, ManagerUserDataListener userDataListener) {
		// Also returns 0 on a non-network server error or when nothing was pending. Timestamps on
		// both sides are in seconds.
		ResourceServerResponse resourceServerResponse = listener.getHttpRequestManager().GetWeightLatestTimestamp();
		if (resourceServerResponse.getRequestResult() == 600) {  // Means we have not networking
			return -1;
		} else if (resourceServerResponse.getRequestResult() != 0) {
			//Something wrong with userId?
		} else {
			int latestTimeSyncStamp;
			int weightLatestTimestamp = resourceServerResponse.getWeightLatestTimestamp();
			latestTimeSyncStamp = userDataListener.GetWeightLatestSync();
			if (weightLatestTimestamp > latestTimeSyncStamp) { 	//timestamp on server > timestamp on the device. We should download data from server.

				Calendar c = Calendar.getInstance();
				// The long literal keeps the product from overflowing int, which can hold only
				// about 24.8 days' worth of seconds once converted to milliseconds.
				c.setTimeInMillis(latestTimeSyncStamp * 1000l);
				String startDate = String.format("%1$tY-%1$tm-%1$td", c);
				c.setTimeInMillis(weightLatestTimestamp * 1000l);
				String endDate = String.format("%1$tY-%1$tm-%1$td", c);
				// This is the raw zone offset in whole hours, truncated and ignoring daylight
				// saving. For example, 19800000 ms (+5:30) /1000 /3600 gives 5.
				ResourceServerResponse resp = listener.getHttpRequestManager().GetWeightData(startDate, endDate, (TimeZone.getDefault().getRawOffset()/1000/3600));
				// A network failure on download returns -1 and any other error returns 0; both skip
				// the upload below.
				if (resp.getRequestResult() == 600) {
					//FIXME notify user
					return -1;
				} else if (resp.getRequestResult() != 0) {
					return 0;
				}

				ArrayList<WeightData> weightsDataFromServer = resp.getWeightArray();
				// The sync stamp advances only after the weights are handed to storage.
				userDataListener.DownloadServerWeights(weightsDataFromServer);
				userDataListener.UpdateWeightLatestSync();   //FIXME possible exception if data has not been download successfully before update latest sync stamp. Have sync lock for these three operations
			}

			//Always upload latest data

			ArrayList<WeightData> weightsDataForUpload = userDataListener.GetWeightDataForUpload();
			// The upload runs whether or not a download happened. An empty list sends nothing and
			// returns 0.
			int countOfWeightsDataForUpload = weightsDataForUpload.size();
			if (countOfWeightsDataForUpload > 0) {
				ResourceServerResponse uploadResp = listener.getHttpRequestManager().SetWeightData(userDataListener.GetCurrentUserProfile().mEmail, weightsDataForUpload);
				// Entries are marked uploaded and the sync stamp moved only when the upload
				// succeeded; as on download, no network returns -1 and any other error 0.
				if (uploadResp.getRequestResult() == 600) {
					return -1;
				} else if (uploadResp.getRequestResult() != 0) {
					return 0;
				}
				userDataListener.UploadedWeightDataSuccessfully(weightsDataForUpload);
				userDataListener.UpdateWeightLatestSync();			//FIXME Have sync lock
			}
			
			return weightsDataForUpload.size();
		}
		// Reached only when the timestamp request failed for a non-network reason, so nothing is
		// downloaded or uploaded.
		return 0;
	}
	
	/**
	 * Stores the server's professional profiles for the latest user id. It skips when the local id
	 * is below 1 or no token is stored, and ignores non-zero results. It catches every exception,
	 * so the weight sync after it still runs.
	 */
	private static void syncProfessionalProfileWithServer(NetworkActivityListener networkListener, ManagerUserDataListener userDataListener)
	{
		try
		{
			ProfileData localProfileData = userDataListener.GetCurrentUserProfile();
			if(localProfileData.mId < 1)
				return;
			if(AppPref.getLatestAccessToken() != null && ! AppPref.getLatestAccessToken().equals(""))
			{
				ResourceServerResponse resp = networkListener.getHttpRequestManager().getProfessionalProfile(AppPref.getLatestAccessToken());
				if(resp.getRequestResult() == 0)
				{
					ArrayList<ProfessionalProfileData> data = resp.getProfessionalData(AppPref.getLatestUserId());
					userDataListener.insertOrUpdateProfessional(data);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends an already URL-encoded debug message when a token is stored, and drops the response.
	 * Callers execute it themselves. It does not use the sync slot, so it can run beside a sync.
	 */
	public static class LogDebugMessageAsyncTask extends AsyncTask<Void, Void, Void>{
		
		private NetworkActivityListener mListener;
		private String mUrlEncodedData;
		
		public LogDebugMessageAsyncTask(NetworkActivityListener listener, String urlEncodedData)
		{
			mListener = listener;
			mUrlEncodedData = urlEncodedData;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(!AppPref.getLatestAccessToken().equals(""))
			{
				mListener.getHttpRequestManager().logDebugMessage(
						AppPref.getLatestAccessToken(), mUrlEncodedData);
			}
			return null;
		}
		
	}
}
