/*
 * Shows an info screen with the scale's current connection state and BMI and visceral-fat
 * reference images picked by a flag. newInstance stores both values in the fragment arguments, and
 * onCreateView reads them back, fills the views, then sets the ready flag. Later connection
 * changes arrive through updateConnectionState, which needs the view already created.
 */
package com.ralvinor.scale.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.manager.BleManager;

public class InfoFragment extends Fragment implements DisplayConnectionStateListener {

    private static final String ARGUMENT_FIELD_CONNECTION_STATE = "connection_state";
    private static final String ARGUMENT_FIELD_IS_BMI_STANDARD_GLOBAL = "is_global";

    private TextView mConnectionState;
    /**
     * Becomes true only after onCreateView has found the status text view, so true means
     * mConnectionState is non-null.
     */
    boolean mIsReady = false;

    public static Fragment newInstance(BleManager.ConnectionState cs, boolean isGlobal) {
        final InfoFragment fragment = new InfoFragment();
        final Bundle args = new Bundle();

        // The enum is stored as its ordinal and read back at creation through values()[ordinal],
        // so ordinal 2 maps to the third constant again.
        args.putInt(ARGUMENT_FIELD_CONNECTION_STATE, cs.ordinal());
        args.putBoolean(ARGUMENT_FIELD_IS_BMI_STANDARD_GLOBAL, isGlobal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        Bundle arguments = getArguments();
        BleManager.ConnectionState cs = BleManager.ConnectionState.values()[arguments.getInt(ARGUMENT_FIELD_CONNECTION_STATE)];
        boolean isBmiStandardGlobal = arguments.getBoolean(ARGUMENT_FIELD_IS_BMI_STANDARD_GLOBAL);

        mConnectionState = (TextView) rootView.findViewById(R.id.text_connect_state);
        // Called directly before the ready flag is set so the initial state shows at once.
        updateConnectionState(cs);

        mIsReady = true;

        // True selects the global title and images, false the Asian ones.
        if (isBmiStandardGlobal) {
            ((TextView) rootView.findViewById(R.id.text_fitness_info_title)).setText(R.string.info_title_global);
            ((ImageView) rootView.findViewById(R.id.image_info_bmi)).setImageResource(R.drawable.info_bmi_global);
            ((ImageView) rootView.findViewById(R.id.image_info_visceral_fat)).setImageResource(R.drawable.info_visceral_fat_global);
        } else {
            ((TextView) rootView.findViewById(R.id.text_fitness_info_title)).setText(R.string.info_title_asian);
            ((ImageView) rootView.findViewById(R.id.image_info_bmi)).setImageResource(R.drawable.info_bmi_asian);
            ((ImageView) rootView.findViewById(R.id.image_info_visceral_fat)).setImageResource(R.drawable.info_visceral_fat_asian);
        }

        return rootView;
    }

    @Override
    public void updateConnectionState(BleManager.ConnectionState cs) {
        // Throws if called before onCreateView, since the text view is still null.
        mConnectionState.setText(BleManager.getResIdForConnectionState(cs));
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }
}
