/*
 * Lets the user accept or reject pending invitations from professionals one at a time, always
 * acting on the first entry of the list passed in by startActivityForResult. Each confirmed choice
 * runs ReplyInvitationAsyncTask. On success the professional is marked bound or unbound, moved to
 * the replied list and removed, and the view moves on to the next invitation. Pressing back
 * returns the replied list as the activity result, and onStop cancels running sync work and
 * releases the NetworkManager.
 */
package com.ralvinor.scale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.manager.HttpRequestManager;
import com.ralvinor.scale.manager.NetworkManager;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.model.ProfessionalProfileData;
import com.ralvinor.scale.util.AppPref;

import java.util.ArrayList;

public class InvitationActivity extends Activity implements NetworkActivityListener {
	private final static String key_professionals = "professionals";
	private final static String key_user_name = "user_name";
	
	private TextView mBack;
	private TextView mAccept;
	private TextView mReject;
	private TextView mInvitationContent;
	private View mProgressBar;
	
	/**
	 * Queue of pending invitations; index 0 is the one shown and replied to, and it is removed
	 * only after a successful reply.
	 */
	private ArrayList<ProfessionalProfileData> mInvitingProfessionals;
	/**
	 * Collects every professional whose reply succeeded; it is returned on back under
	 * to_update_professional.
	 */
	private ArrayList<ProfessionalProfileData> mRepliedProfessional;
	
	private NetworkManager mNetworkManager;
	private HttpRequestManager mHttpRequestManager;
	
	private String mUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		
		Bundle data = getIntent().getExtras();
		mInvitingProfessionals = data.getParcelableArrayList(key_professionals);
		mRepliedProfessional = new ArrayList<ProfessionalProfileData>();
		mUserName = data.getString(key_user_name);
		mNetworkManager = NetworkManager.newInstance(this);
		mHttpRequestManager = new HttpRequestManager(this);
		
		initView();
	}

	
	/**
	 * Requires mInvitationContent, mAccept and mReject to be looked up first. With an empty list
	 * the buttons are hidden and unclickable, so showDialog is never reached while index 0 is
	 * missing.
	 */
	private void refreshContext() {
		if (mInvitingProfessionals.size() > 0) {
			mInvitationContent.setText(
					String.format(	getString(R.string.invitation_content),
									mUserName,
									mInvitingProfessionals.get(0).mProName,
									mInvitingProfessionals.get(0).mCompanyName));
			
			mAccept.setVisibility(View.VISIBLE);
			mReject.setVisibility(View.VISIBLE);
	        mAccept.setClickable(true);
	        mReject.setClickable(true);
		} else {
			mInvitationContent.setText(R.string.invitation_no_more_invitation);
			
			mAccept.setVisibility(View.INVISIBLE);
			mReject.setVisibility(View.INVISIBLE);
	        mAccept.setClickable(false);
	        mReject.setClickable(false);
		}
		
	}
	
	private void showDialog(boolean isAccept) {
		AlertDialog.Builder ad_sync_body = new AlertDialog.Builder(InvitationActivity.this);
		
		if (isAccept) {
			ad_sync_body.setTitle(String.format(
							getString(R.string.invitation_accept_confirm),
							mInvitingProfessionals.get(0).mProName));
			
			ad_sync_body.setNegativeButton(R.string.settings_dialog_cancel, null);
			ad_sync_body.setPositiveButton(R.string.invitation_accept, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The buttons are disabled while the request runs so a second reply for the
					// same invitation cannot start; refreshContext enables them again.
					mProgressBar.setVisibility(View.VISIBLE);
					mAccept.setClickable(false);
			        mReject.setClickable(false);
					
					new ReplyInvitationAsyncTask(mInvitingProfessionals.get(0).mProLoginId, true).execute();
				}
			});
		} else {
			ad_sync_body.setTitle(String.format(
							getString(R.string.invitation_reject_confirm),
							mInvitingProfessionals.get(0).mProName));

			ad_sync_body.setNegativeButton(R.string.settings_dialog_cancel, null);
			ad_sync_body.setPositiveButton(R.string.invitation_reject, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					mProgressBar.setVisibility(View.VISIBLE);
					mAccept.setClickable(false);
			        mReject.setClickable(false);
					
					new ReplyInvitationAsyncTask(mInvitingProfessionals.get(0).mProLoginId, false).execute();
				}
			});
		}
		
		ad_sync_body.show();
	}
	
	private void initView() {
		mBack = (TextView)findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mAccept = (TextView)findViewById(R.id.btn_accept);
		mAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(true);
			}
		});
		
		mReject = (TextView)findViewById(R.id.btn_reject);
		mReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(false);
			}
		});
		
		mInvitationContent = (TextView)findViewById(R.id.invitation_content);
		
		// Runs before mProgressBar is looked up, which is fine because refreshContext never
		// touches it.
		refreshContext();
		
		mProgressBar = findViewById(R.id.progress_bar);
	}
	
	@Override
	public NetworkManager getNetworkManager() {
		return mNetworkManager;
	}

	@Override
	public HttpRequestManager getHttpRequestManager() {
		return mHttpRequestManager;
	}

	@Override
	public void ForceLogout() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
	}

	@Override
	public Activity getParentActivity() {
		return this;
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it. It is RESULT_OK even when nothing was replied, in which case it carries an
		// empty list.
		Intent intent = new Intent();
		intent.putExtra("to_update_professional", mRepliedProfessional);
		setResult(RESULT_OK, intent);
		
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_bottom_dialog);
	}
	
	/**
	 * After this runs, getNetworkManager returns null for the rest of this instance's life.
	 */
	private void checkAndDeInitNetwork() {
		SyncServerManager.cancelRunningTask();

		if(mNetworkManager != null) {
			mNetworkManager.deInit();
			mNetworkManager = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		checkAndDeInitNetwork();
	}
	
	/**
	 * The caller receives the replied list in onActivityResult under request code 2.
	 */
	public static void startActivityForResult(Activity activity, ArrayList<ProfessionalProfileData> profs, String userName) {
		Intent intent = new Intent(activity, InvitationActivity.class);
		intent.putExtra(key_professionals, profs);
		intent.putExtra(key_user_name, userName);
		activity.startActivityForResult(intent, 2);
		activity.overridePendingTransition(R.anim.slide_up_from_bottom_dialog, R.anim.fade_out);
	}
	
	private class ReplyInvitationAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private String mLoginId;
		private boolean mAccept;
		private int mRequestResult;
		
		public ReplyInvitationAsyncTask(String proLoginId, boolean accept) {
			mLoginId = proLoginId;
			mAccept = accept;
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on a worker thread and keeps only the numeric result for onPostExecute, which
			// runs on the UI thread.
			mRequestResult = getHttpRequestManager().replyInvitation(

					AppPref.getLatestAccessToken(),
					mLoginId,
					mAccept).getRequestResult();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// 0 means the request succeeded
			if (mRequestResult == 0) {
				ProfessionalProfileData professional = mInvitingProfessionals.get(0);
				
				if (mAccept) {
					professional.setBinded();
				} else {
					professional.setUnbinded();
				}
				
				mRepliedProfessional.add(professional);
				mInvitingProfessionals.remove(0);
			}
			
			// On a nonzero result the lists are unchanged, so refreshContext shows the same
			// invitation again with the buttons re-enabled.
			mProgressBar.setVisibility(View.GONE);
			refreshContext();
		}
	}
}
