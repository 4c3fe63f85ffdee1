/*
 * Renders one page of a four-page landing pager, whose position comes from the arguments built by
 * newInstance. The position picks the background and both messages from parallel resource arrays.
 * Next moves the host's pager forward, and on the last page it opens a disclaimer that cannot be
 * dismissed. Confirming the disclaimer starts LoginActivity in a cleared task and finishes the
 * current activity.
 */
package com.ralvinor.scale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.LoginActivity;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.dialog.DisclaimerDialog;
import com.ralvinor.scale.listener.ViewPagerControllerListener;

public class FirstStartPageFragment extends Fragment {
    private static final String PAGE_POS = "page_pos";
    /**
     * The three arrays are indexed in parallel by page position, so each needs NUM_PAGES entries;
     * a position outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] BackgroundResId = {
            R.drawable.background_landing_1,
            R.drawable.background_landing_2,
            R.drawable.background_landing_3,
            R.drawable.background_landing_4
    };
    private static final int[] Message1ResId = {
            R.string.landing_page1_msg1,
            R.string.landing_page2_msg1,
            R.string.landing_page3_msg1,
            R.string.landing_page4_msg1
    };
    private static final int[] Message2ResId = {
            R.string.landing_page1_msg2,
            R.string.landing_page2_msg2,
            R.string.landing_page3_msg2,
            R.string.landing_page4_msg2
    };
    /**
     * This matches the array lengths, but the Next handler tests against the literal 3 rather than
     * NUM_PAGES - 1.
     */
    public static final int NUM_PAGES = 4;
    private TextView tvNext;
    private int mPosition;

    public static FirstStartPageFragment newInstance(int position) {
        Bundle args = new Bundle();
        FirstStartPageFragment fragment = new FirstStartPageFragment();
        args.putInt(PAGE_POS, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int position = args.getInt(PAGE_POS);

        View view = inflater.inflate(R.layout.fragment_first_start_pager, container, false);
        // The position is kept in a field because the click listener created below reads it later.
        mPosition = position;
        view.setBackgroundResource(BackgroundResId[position]);

        TextView tvMsg1 = (TextView) view.findViewById(R.id.landing_msg_1);
        tvMsg1.setText(Message1ResId[position]);
        TextView tvMsg2 = (TextView) view.findViewById(R.id.landing_msg_2);
        tvMsg2.setText(Message2ResId[position]);

        // Only the first page fixes the line counts of its messages, at 2 and 3.
        if (position == 0) {
            tvMsg1.setLines(2);
            tvMsg2.setLines(3);
        }

        tvNext = (TextView) view.findViewById(R.id.btn_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0 to 2 move the pager to the next index; page 3, the last one, shows the
                // disclaimer instead.
                if (mPosition < 3) {
                    // Assumes current activity is the viewpager controller activity
                    ((ViewPagerControllerListener) getActivity()).getPagerController().setCurrentItem(mPosition + 1);

                } else {
                    // The final null argument and the theme are passed straight to
                    // DisclaimerDialog; its callback runs the login hand-off.
                    DisclaimerDialog dialogClass = new DisclaimerDialog(getActivity(), R.style.Base_Theme_AppCompat_Dialog, new DisclaimerDialog.Callback() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // LoginActivity receives the ordinal of DashboardLive as
                            // next_fragment, so the reader must map it back through the same enum
                            // order.
                            intent.putExtra("next_fragment", MainActivity.FragmentNavigation.DashboardLive.ordinal());
                            // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot
                            // return to the landing pages; finish() also ends the current
                            // activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }, null);
                    // Back and outside touches cannot close the dialog, so the callback is the
                    // only way forward.
                    dialogClass.setCancelable(false);
                    dialogClass.setCanceledOnTouchOutside(false);
                    dialogClass.show();
                }
            }
        });

        return view;
    }
}
