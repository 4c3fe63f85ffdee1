package com.ralvinor.scale.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvinor.scale.R;
import com.ralvinor.scale.fragment.SignUpEmailFragment;
import com.ralvinor.scale.fragment.SignUpProfileFragment;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.listener.SignUpProfileListener;
import com.ralvinor.scale.listener.SwitchFragmentListener;
import com.ralvinor.scale.manager.HttpRequestManager;
import com.ralvinor.scale.manager.NetworkManager;
import com.ralvinor.scale.model.OAuthServerResponse;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.util.AppPref;

/**
 * Sign-up screen that hosts the email and profile steps as fragments. Fragments reach the network
 * and HTTP managers through the NetworkActivityListener methods below.
 */
public class SignUpActivity extends Activity
	implements SwitchFragmentListener,
			   SignUpProfileListener,
			   NetworkActivityListener
{
	private ProfileData mNewAccount;
	private String  mMD5Password;

	private NetworkManager mNetworkManager;
	private HttpRequestManager mHttpRequestManager;

	//---------------------------------------------------------------------------------------------
	// This is the basic override functions from Activity
	//---------------------------------------------------------------------------------------------

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Initialize a new account, since we have nothing filled up yet
		mNewAccount = new ProfileData();

		setContentView(R.layout.activity_sign_up);
		AppPref.initContext(getApplicationContext());

		mHttpRequestManager = new HttpRequestManager(SignUpActivity.this);

		// The flow always opens on the email step.
		SwitchFragmentListener( MainActivity.FragmentNavigation.SignUpEmail );
	}

	protected void onResume()
	{
		super.onResume();

		// A NetworkManager is made on resume when none is held and released in onStop, so
		// getNetworkManager returns null after the activity has stopped.
		if( mNetworkManager == null )
		{
			mNetworkManager = NetworkManager.newInstance(SignUpActivity.this);
		}
	}

	protected void onStop()
	{
		super.onStop();

		mNetworkManager.deInit();
		mNetworkManager = null;
	}

	//---------------------------------------------------------------------------------------------
	// This is the basic override functions from SwitchFragmentListener
	//---------------------------------------------------------------------------------------------

	public void SwitchFragmentListener( MainActivity.FragmentNavigation fragmentToStart )
	{
		//To prevent that user pressing the back key to return to previous fragment
		FragmentTransaction fragmentTransaction =  getFragmentManager().beginTransaction();

		// Values other than the two sign-up steps leave the container as it is, but the empty
		// transaction is still committed.
		switch (fragmentToStart)
		{
			case SignUpEmail:
				fragmentTransaction.replace(R.id.fragment_container, SignUpEmailFragment.newInstance());
				break;
			case SignUpProfile:
				fragmentTransaction.replace(R.id.fragment_container, SignUpProfileFragment.newInstance());
				break;
			default:
				break;
		}

		fragmentTransaction.commit();
	}

	public void onBackPressed()
	{
		//We got nothing to fall back, we came from MainActivity
		//so just return it
		Intent mainIndent = new Intent(SignUpActivity.this, MainActivity.class);

		Bundle setBundle = new Bundle();
		// MainActivity receives the enum ordinal, so reordering FragmentNavigation changes which
		// fragment it gets.
		setBundle.putInt("start_fragment", MainActivity.FragmentNavigation.DashboardLive.ordinal() );
		mainIndent.putExtras(setBundle);

		mainIndent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainIndent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(mainIndent);
		finish();
	}

	//---------------------------------------------------------------------------------------------
	// This is the basic override functions from SignUpProfileListener
	//---------------------------------------------------------------------------------------------


	public void SetUserPassword( String passwordMD5 )
	{
		//Only store the password here; the account is created on the server
		//once all required information has been provided.
		mMD5Password = passwordMD5;
	}

	/**
	 * Only a "not exist" answer stores the address in the new profile, and SignUpAccount later
	 * sends that address.
	 */
	public CheckExistState CheckEmailExist(String EmailAddr)
	{
		//Ask the server whether this email address already exists.
		//If we did not succeed on speaking with our server,
		//maybe the network broke down.

		OAuthServerResponse signUpFromServer = mHttpRequestManager.CheckUserExist(EmailAddr);

		// Result codes used here: 101 means the email is taken, 0 means it is free, and 600 means
		// there is no network. Any other code counts as a server error.
		if( signUpFromServer.getRequestResult() == 101 )
		{
			return CheckExistState.EMAIL_ALREADY_EXIST;
		}
		else if ( signUpFromServer.getRequestResult() == 000 )
		{
			//Assign our user new profile
			mNewAccount.mEmail = EmailAddr;
			return CheckExistState.EMAIL_NOT_EXIST_CREATE_NEW;
		}
		else if( signUpFromServer.getRequestResult() == 600 )
		{
			return CheckExistState.NETWORK_NOT_AVAILABLE;
		}
		else
		{
			//This should be some unknown server error
			return CheckExistState.UNKNOWN_SERVER_ERROR;
		}
	}

	public ProfileData GetCurrentUserProfile()
	{
		return mNewAccount;
	}

	/**
	 * This relies on mEmail having been set by CheckEmailExist and mMD5Password by
	 * SetUserPassword. On code 0, the new tokens and profile are handed to MainActivity and this
	 * activity is closed.
	 */
	public void SignUpAccount()
	{
		OAuthServerResponse signUpFromResource;

		// First we need to send a User Registration request to
		// OAuth to make sure we have an access_token and refresh_token,
		// then we can proceed with signing up a new account
		// with our resource server
		//
		signUpFromResource = mHttpRequestManager.UserRegistrationToOAuth( mNewAccount.mEmail, mMD5Password );

		//On failure all we can do is show the reason to the user

		if( signUpFromResource.getRequestResult() == 601 )
		{
			Toast.makeText(SignUpActivity.this, R.string.sign_up_fail_unknown_error, Toast.LENGTH_LONG).show();
		}
		else if ( signUpFromResource.getRequestResult() == 600 )
		{
			Toast.makeText(SignUpActivity.this, R.string.sign_up_fail_no_network, Toast.LENGTH_LONG).show();
		}
		else if ( signUpFromResource.getRequestResult() == 000 )
		{
			//We successfully signed up for a new account
			//Add the new user to the resource server
			mHttpRequestManager.AddUserToResource(signUpFromResource.getAccessToken(), mNewAccount);

			//put in our current account for data load
			Intent mainIndent = new Intent(SignUpActivity.this, MainActivity.class);

			mainIndent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mainIndent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bundle setBundle = new Bundle();
			// The profile goes through the bundle as a Serializable, so ProfileData has to stay
			// serializable.
			setBundle.putSerializable("profile", mNewAccount);
			setBundle.putString("access_token", signUpFromResource.getAccessToken() );
			setBundle.putString("refresh_token", signUpFromResource.getRefreshToken() );
			// The fragment to show is passed as an enum ordinal, so it must match
			// FragmentNavigation's order in MainActivity.
			mainIndent.putExtra("start_fragment", MainActivity.FragmentNavigation.DashboardLive.ordinal() );
			mainIndent.putExtras(setBundle);

			//Start MainActivity
			startActivity(mainIndent);
			finish();
		}
		else
		{
			Toast.makeText(SignUpActivity.this, R.string.sign_up_fail_unknown_error, Toast.LENGTH_LONG).show();
		}
	}

	public void ForceLogout()
	{
	}

	//---------------------------------------------------------------------------------------------
	// This is the basic override functions from NetworkActivityListener
	//---------------------------------------------------------------------------------------------

	public Activity getParentActivity()
	{
		return SignUpActivity.this;
	}

	public NetworkManager getNetworkManager()
	{
		return mNetworkManager;
	}

	public HttpRequestManager getHttpRequestManager()
	{
		//Return this request to fragment
		return mHttpRequestManager;
	}
}
