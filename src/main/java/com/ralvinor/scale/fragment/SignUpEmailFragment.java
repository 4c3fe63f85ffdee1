/*
 * Collects the sign-up email and password and checks them in a fixed order. On success it hands
 * the encrypted password to the hosting activity and asks it to show the profile step.
 * onCreateView inflates the layout and binds the input fields before wiring the Next and Back
 * buttons, so the click handlers always find their fields set. The hosting activity must implement
 * both SignUpProfileListener and SwitchFragmentListener, since it is cast to each of them; it also
 * answers whether the email is already registered.
 */
package com.ralvinor.scale.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.listener.SignUpProfileListener;
import com.ralvinor.scale.listener.SwitchFragmentListener;
import com.ralvinor.scale.util.Encryption;

public class SignUpEmailFragment extends Fragment {

    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private TextView tvBack;
    private TextView tvNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_signup_input_email, container, false);
        initView(layout);
        initButton(layout);
        return layout;
    }

    private void initView(View layout) {
        mEmail = (EditText) layout.findViewById(R.id.sign_up_email);
        mPassword = (EditText) layout.findViewById(R.id.sign_up_password);
        mConfirmPassword = (EditText) layout.findViewById(R.id.sign_up_confirm_password);
    }

    private void initButton(View layout){
        tvNext = (TextView) layout.findViewById(R.id.btn_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the password leaves this screen, after Encryption.doEncryption. It is
                // stored on the activity before the switch, so the profile step can rely on it
                // being set.
                if(testInput()) {
                    ((SignUpProfileListener) getActivity()).SetUserPassword(Encryption.doEncryption(mPassword.getText().toString()));
                    ((SwitchFragmentListener) getActivity()).SwitchFragmentListener(MainActivity.FragmentNavigation.SignUpProfile);
                }
            }
        });

        tvBack = (TextView) layout.findViewById(R.id.btn_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's own back handling instead of managing fragments here.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Returns true only when every check passes; the first failing check shows a long toast and
     * skips the rest. The format is tested with the platform email pattern only after the
     * emptiness check, so an empty field gets the missing-email message, not the format one.
     */
    private boolean testInput(){
        if(mEmail.getText().length() == 0){
            Toast.makeText(getActivity(), R.string.sign_up_fail_msg_missing_email, Toast.LENGTH_LONG).show();
            return false;
        }else if(!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()){
            Toast.makeText(getActivity(), R.string.sign_up_fail_msg_email_format_error, Toast.LENGTH_LONG).show();
            return false;
        }

        if(mPassword.getText().length() == 0){
            Toast.makeText(getActivity(), R.string.sign_up_fail_msg_missing_password, Toast.LENGTH_LONG).show();
            return false;
        }else if(mConfirmPassword.getText().length() == 0){
            Toast.makeText(getActivity(), R.string.sign_up_fail_msg_missing_password_confirmation, Toast.LENGTH_LONG).show();
            return false;
        }else if(!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())){
            Toast.makeText(getActivity(), R.string.sign_up_fail_msg_password_mismatch, Toast.LENGTH_LONG).show();
            return false;
        }

        // The server check runs last, after all local checks, and its result is used at once, so
        // CheckEmailExist must return a final state synchronously. Any state not listed below,
        // such as the email being free, falls through to true.
        SignUpProfileListener.CheckExistState testResult = ((SignUpProfileListener) getActivity()).CheckEmailExist(mEmail.getText().toString());
        switch (testResult){
            case NETWORK_NOT_AVAILABLE:
                Toast.makeText(getActivity(), R.string.sign_up_fail_no_network, Toast.LENGTH_LONG).show();
                return false;
            case UNKNOWN_SERVER_ERROR:
                Toast.makeText(getActivity(), R.string.sign_up_fail_unknown_error, Toast.LENGTH_LONG).show();
                return false;
            case EMAIL_ALREADY_EXIST:
                Toast.makeText(getActivity(), R.string.sign_up_fail_msg_email_already_exist, Toast.LENGTH_LONG).show();
                return false;
        }

        return true;
    }

    public static Fragment newInstance(){
        return new SignUpEmailFragment();
    }
}
