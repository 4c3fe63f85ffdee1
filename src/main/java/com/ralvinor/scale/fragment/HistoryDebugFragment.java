/*
 * Debug screen with a single ListView that switches between weight-history and profile-history
 * adapters, both built from lists passed in through newInstance. Above the list sits one row
 * inflated from the current item layout, and it is swapped whenever the view changes. Two buttons
 * act as a toggle, and each disables itself while its list is shown. Choosing the profile list
 * also sends a debug log message to the server through SyncServerManager.
 */
package com.ralvinor.scale.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.adapter.HistoryDebugProfileItemAdapter;
import com.ralvinor.scale.adapter.HistoryDebugWeightItemAdapter;
import com.ralvinor.scale.data.SQLiteTableProfileHelper;
import com.ralvinor.scale.data.SQLiteTableWeightHelper;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.manager.SyncServerManager;

import java.util.ArrayList;

public class HistoryDebugFragment extends Fragment{
    private final String TAG = "HistoryDebugFragment";

    /**
     * Argument keys, used by newInstance to write and by onCreateView to read.
     */
    private static final String ARGUMENT_FIELD_WEIGHT_HISTORY = "weight_history";
    private static final String ARGUMENT_FIELD_PROFILE_HISTORY = "profile_history";

    // view
    private ViewGroup mListTitleContainer;
    private View mListTitle;
    private ListView mListView;
    private HistoryDebugWeightItemAdapter mListWeightAdapter;
    private HistoryDebugProfileItemAdapter mListProfileAdapter;
    private Button btnWeight;
    private Button btnProfile;

    /**
     * Both lists travel as parcelable array lists, so the table-data types must be Parcelable.
     */
    public static HistoryDebugFragment newInstance(ArrayList<SQLiteTableWeightHelper.WeightTableData> weightHistory, ArrayList<SQLiteTableProfileHelper.ProfileTableData> profileHistory) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGUMENT_FIELD_WEIGHT_HISTORY, weightHistory);
        args.putParcelableArrayList(ARGUMENT_FIELD_PROFILE_HISTORY, profileHistory);
        HistoryDebugFragment fragment = new HistoryDebugFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_debug, container, false);

        Bundle args = getArguments();
        ArrayList<SQLiteTableWeightHelper.WeightTableData> weightHistory = args.getParcelableArrayList(ARGUMENT_FIELD_WEIGHT_HISTORY);
        ArrayList<SQLiteTableProfileHelper.ProfileTableData> profileHistory = args.getParcelableArrayList(ARGUMENT_FIELD_PROFILE_HISTORY);

        initView(view, weightHistory, profileHistory);
        initButton(view);
        return view;
    }

    /**
     * Both adapters are built once here and reused by the buttons, so switching lists only swaps
     * adapters and does not rebuild the data.
     */
    private void initView(View view, ArrayList<SQLiteTableWeightHelper.WeightTableData> weightHistory, ArrayList<SQLiteTableProfileHelper.ProfileTableData> profileHistory){
        mListTitleContainer = (ViewGroup)view.findViewById(R.id. list_history_title);
        mListView = (ListView) view.findViewById(R.id.list_history);
        mListWeightAdapter = new HistoryDebugWeightItemAdapter(getActivity(), R.layout.layout_history_debug_weight_item, weightHistory);
        mListProfileAdapter = new HistoryDebugProfileItemAdapter(getActivity(), R.layout.layout_history_debug_profile_item, profileHistory);
        mListView.setAdapter(mListWeightAdapter);

        // An unfilled item row from the weight layout is added above the list. Passing false for
        // attach with an explicit addView adds it exactly once.
        mListTitle = getActivity().getLayoutInflater().inflate(R.layout.layout_history_debug_weight_item, mListTitleContainer, false);
        mListTitleContainer.addView(mListTitle);
    }

    private void initButton(View view) {
        btnWeight = (Button)view.findViewById(R.id.btn_weight);
        btnWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.setAdapter(mListWeightAdapter);
                btnWeight.setEnabled(false);
                btnProfile.setEnabled(true);

                // The container is emptied first, so it never holds more than one header row.
                mListTitleContainer.removeAllViews();
                mListTitle = getActivity().getLayoutInflater().inflate(R.layout.layout_history_debug_weight_item, mListTitleContainer, false);
                mListTitleContainer.addView(mListTitle);
            }
        });
        // This starting state matches initView, which shows the weight adapter. btnProfile is
        // assigned just below, before any click can reach the listener that uses it.
        btnWeight.setEnabled(false);
        btnProfile = (Button)view.findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.setAdapter(mListProfileAdapter);
                btnWeight.setEnabled(true);
                btnProfile.setEnabled(false);

                mListTitleContainer.removeAllViews();
                mListTitle = getActivity().getLayoutInflater().inflate(R.layout.layout_history_debug_profile_item, mListTitleContainer, false);
                mListTitleContainer.addView(mListTitle);

                // log backdoor: sends a debug message to the server
                try {
                    // getPackageInfo can throw NameNotFoundException, which the catch below
                    // handles.
                    String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    // The query starts with '&', and element 0 of a fresh Throwable's stack trace
                    // is the frame of this onClick method.
                    String postQuery = "&version=" + versionName + "&app=AndroidScaleApp&stackTrack="
                            + new Throwable().getStackTrace()[0].toString() + "&miraMsg=Mira%20backdoor%20for%20testing%20log_debug_data";
                    // The message is sent on an AsyncTask, with the activity cast to
                    // NetworkActivityListener to receive network activity.
                    new SyncServerManager.LogDebugMessageAsyncTask((NetworkActivityListener) getActivity(), postQuery).execute();
                } catch (Exception e) {
                    // Any failure here is only printed, because the list switch above has already
                    // completed.
                    e.printStackTrace();
                }
                // end of log backdoor
            }
        });
    }
}
