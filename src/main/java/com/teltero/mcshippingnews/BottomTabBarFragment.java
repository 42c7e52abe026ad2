/*
 * Builds the five-tab bar for whatever activity hosts it. Each tab is compared with the host's
 * class: the matching tab gets the primary colour on its children and no click handler. Every
 * other tab starts its screen with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing
 * instance in the task forward instead of stacking a new one. The host must implement
 * OnFragmentInteractionListener or attaching fails.
 */
package com.teltero.mcshippingnews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltero.mcshippingnews.column.ColumnViewPagerActivity;
import com.teltero.mcshippingnews.news.NewsListActivity;
import com.teltero.mcshippingnews.report.ReportActivity;
import com.teltero.mcshippingnews.user.MeOfflineActivity;
import com.teltero.mcshippingnews.user.MeOnlineActivity;
import com.teltero.mcshippingnews.video.VideoViewPagerActivity;

/**
 * The bottom tabs 新闻, 视频, 报告, 专栏, 我的. The tab of the hosting screen is marked; a tap on
 * another tab brings its screen to the front.
 */
public class BottomTabBarFragment extends Fragment {

    /**
     * Position matters: entry i here pairs with case i in tabActivity, and the last entry, index
     * 4, is the me tab.
     */
    private static final int[] TAB_IDS = {R.id.newsTab, R.id.videoTab, R.id.reportTab, R.id.columnTab, R.id.meTab};
    /**
     * The me tab maps to two activities, so isCurrentTab needs a separate check for this index.
     */
    private static final int ME_TAB = 4;

    private OnFragmentInteractionListener mListener;

    public BottomTabBarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_tab_bar, container, false);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int index = i;
            ViewGroup tab = (ViewGroup) view.findViewById(TAB_IDS[i]);
            // The current tab is only recoloured and gets no click listener, so tapping it does
            // nothing.
            if (isCurrentTab(index)) {
                // icon and label
                for (int j = 0; j < tab.getChildCount(); j++) {
                    ((TextView) tab.getChildAt(j)).setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                continue;
            }
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is resolved at tap time, so the me tab follows a login or logout
                    // made after the bar was built.
                    Intent in = new Intent(getActivity(), tabActivity(index));
                    in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(in);
                }
            });
        }
        return view;
    }

    /** The screen of a tab; 我的 depends on whether a user is logged in at the time of the tap. */
    private Class<?> tabActivity(int index) {
        switch (index) {
            case 0:
                return NewsListActivity.class;
            case 1:
                return VideoViewPagerActivity.class;
            case 2:
                return ReportActivity.class;
            case 3:
                return ColumnViewPagerActivity.class;
            default:
                return AgentApplication.getInstance().getUserInfo() != null
                        ? MeOnlineActivity.class : MeOfflineActivity.class;
        }
    }

    private boolean isCurrentTab(int index) {
        Class<?> host = getActivity().getClass();
        if (index == ME_TAB) {
            // Either me screen marks the me tab, since tabActivity would pick only one of them
            // depending on the login state.
            return host == MeOnlineActivity.class || host == MeOfflineActivity.class;
        }
        // Never reached for index 4, so the login check in tabActivity's default branch does not
        // affect the marking.
        return host == tabActivity(index);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
