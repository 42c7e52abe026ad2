/*
 * Lists the videos of one VideoType, or of type id 0 when none was given, using three kinds of
 * load that share two timestamp cursors. Creating the view, or tapping the reload icon, runs
 * GetDataTask in RELOAD mode, which replaces the list and sets both cursors from its first and
 * last items. Pulling to refresh runs GetDataTask in REFRESH mode: it sends latestCreatedTime to
 * getLatestList and adds the results to the top of the list. Scrolling to the bottom runs
 * GetDataTaskForMore: it sends moreCreatedTime to getMoreList and adds the results to the end. The
 * refresh and load-more paths share isRefreshing, so only one of them runs at a time. The host
 * activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.teltero.mcshippingnews.video;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.model.VideoType;
import com.teltero.mcshippingnews.modelhelper.VideoInfoHelper;
import com.teltero.mcshippingnews.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 航运视频
 */
public class VideoMainFragment extends Fragment {

    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Its id chooses which videos to request; when it is null, every helper call receives 0
     * instead.
     */
    private VideoType videoType;
    
    /**
     * Lets only one refresh or load-more run at a time. Each path sets this flag before starting
     * its task, and the task clears it when it ends. The RELOAD mode neither checks nor sets it.
     */
    private boolean isRefreshing;
    
    /**
     * createdTime of the first item from the most recent reload or non-empty refresh; refresh
     * sends it to getLatestList.
     */
    private String latestCreatedTime;
    /**
     * createdTime of the last item loaded by a reload or a non-empty load-more; load-more sends it
     * to getMoreList.
     */
    private String moreCreatedTime;
    
    private LinearLayoutManager mLayoutManager;
    
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VideoMainRecyclerViewAdapter mAdapter;
    
    /**
     * Empty list given to the adapter at first; a non-empty reload puts its own result list into
     * the adapter in place of this one.
     */
    private List<VideoInfo> mModelList;
    private View emptyPad;
    private IconTextView reloadIcon;
    private View loadingPad;
    
    private String mParam1;
    private String mParam2;

    public VideoMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * 
     * @param videoType
     * @return A new instance of fragment VideoMainFragment.
     */
    public static VideoMainFragment newInstance(VideoType videoType) {
        VideoMainFragment fragment = new VideoMainFragment();
        Bundle args = new Bundle();
        // The VideoType is stored as a Serializable, so onCreate has to cast it back.
        args.putSerializable("videoType", videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments videoType stays null, and requests fall back to type id 0.
            videoType = (VideoType) getArguments().getSerializable("videoType");
        }
        
        mModelList = new ArrayList<VideoInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_main, container, false);
        
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
    
        final Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        mAdapter = new VideoMainRecyclerViewAdapter(context, mModelList);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 20 items, position 19 >= 19 and dy > 0 start a load-more,
                // unless a refresh or load-more is already running.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();
                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (!isRefreshing) {
                        // The flag is set before execute so that further scroll events during the
                        // load do not start duplicate tasks.
                        isRefreshing = true;
                        
                        new GetDataTaskForMore().execute();
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing) {
                    // The flag is set here and cleared by the REFRESH branch of onPostExecute,
                    // which also stops the spinner.
                    isRefreshing = true;
                    
                    GetDataTask task = new GetDataTask(Constants.LOAD_DATA_REFRESH);
                    task.execute();
                } else {
                    // A load-more is running, so this pull starts nothing and its spinner stops.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        
        emptyPad = view.findViewById(R.id.empty_pad);
        reloadIcon = (IconTextView) view.findViewById(R.id.reloadIcon);
        loadingPad = view.findViewById(R.id.loading_pad);
        
        // The initial load runs every time the view is created, regardless of isRefreshing.
        GetDataTask task = new GetDataTask(Constants.LOAD_DATA_RELOAD);
        task.execute();
        
        reloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the empty pad for the loading pad before retrying; GetDataTask hides the
                // loading pad when it finishes.
                emptyPad.setVisibility(View.GONE);
                loadingPad.setVisibility(View.VISIBLE);
                GetDataTask task = new GetDataTask(Constants.LOAD_DATA_RELOAD);
                task.execute();
            }
        });
        
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; otherwise attaching fails with a
        // RuntimeException.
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
        mListener = null;
    }

    /**
     * Takes no parameters; it reads videoType and moreCreatedTime from the fragment when it runs.
     */
    private class GetDataTaskForMore extends AsyncTask<String, Void, List<VideoInfo>> {
        @Override
        protected List<VideoInfo> doInBackground(String... params) {
            List<VideoInfo> result = null;

            try {
                if(videoType != null) {
                    result = VideoInfoHelper.getMoreList(videoType.id, moreCreatedTime);
                } else {
                    result = VideoInfoHelper.getMoreList(0, moreCreatedTime);
                }
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<VideoInfo> result) {
            // A null or empty result leaves the list and the cursor unchanged, but the flag is
            // cleared either way so scrolling can try again. A null result says that it failed.
            if (result != null) {
                int count = result.size();
                if (count > 0) {
                    // The last result becomes the next cursor; with 3 results, moreCreatedTime
                    // comes from result.get(2).
                    VideoInfo videoInfo = result.get(count - 1);
                    moreCreatedTime = videoInfo.createdTime;
                    // Appended to the end of whichever list the adapter currently holds.
                    mAdapter.mModelList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
                
                super.onPostExecute(result);
            } else {
                Toast.makeText(mSwipeRefreshLayout.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            
            isRefreshing = false;
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
            // Hides the loading pad as well, in case the cancelled task was started while it was
            // showing.
            loadingPad.setVisibility(View.GONE);
        }
    }
    
    /**
     * loadType decides both which helper is called and how the result is merged: REFRESH adds to
     * the top, and anything else replaces the list.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<VideoInfo>> {
        
        private int loadType;
        
        public GetDataTask (int loadType) {
            this.loadType = loadType;
        }
        
        @Override
        protected List<VideoInfo> doInBackground(Void... params) {
            List<VideoInfo> result = null;

            try {
                // Only REFRESH uses the latestCreatedTime cursor; RELOAD calls getList with just
                // the type id.
                if(loadType == Constants.LOAD_DATA_REFRESH) {
                    if(videoType != null) {
                        result = VideoInfoHelper.getLatestList(videoType.id, latestCreatedTime);
                    } else {
                        result = VideoInfoHelper.getLatestList(0, latestCreatedTime);
                    }
                    
                } else {
                    if(videoType != null) {
                        result = VideoInfoHelper.getList(videoType.id);
                    } else {
                        result = VideoInfoHelper.getList(0);
                    }
                }
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<VideoInfo> result) {
            // Hidden in every outcome: success, empty result or failure.
            loadingPad.setVisibility(View.GONE);
            
            if (result != null) {
                // Made visible again in case an earlier failed reload hid it behind the empty pad.
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                int count = result.size();
                if (count > 0) {
                    // Both modes take latestCreatedTime from index 0. Only RELOAD also resets
                    // moreCreatedTime from the last item, because a refresh adds only at the top
                    // and leaves the bottom unchanged. For example, a reload of 10 items sets the
                    // cursors from indexes 0 and 9.
                    VideoInfo videoInfo = result.get(0);
                    latestCreatedTime = videoInfo.createdTime;
                    if(loadType == Constants.LOAD_DATA_RELOAD) {
                        videoInfo = result.get(count - 1);
                        moreCreatedTime = videoInfo.createdTime;
                    }
                    if(loadType == Constants.LOAD_DATA_REFRESH) {
                        // Inserts the refreshed items ahead of the existing ones, at index 0.
                        mAdapter.mModelList.addAll(0, result);
                    } else {
                        // A reload puts the result list into the adapter in place of the old one.
                        // An empty reload skips this and keeps the old list.
                        mAdapter.mModelList = result;
                    }
                }
            }
            
            // Only a failed reload shows the empty pad. A failed refresh keeps the list it already
            // has and says that it failed.
            if(loadType == Constants.LOAD_DATA_RELOAD && result == null) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                emptyPad.setVisibility(View.VISIBLE);
            }
            
            // Only REFRESH clears the flag and the spinner, because only onRefresh set them.
            if(loadType == Constants.LOAD_DATA_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if(result == null) {
                    Toast.makeText(mSwipeRefreshLayout.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs in every outcome, so the rows match the list after a replacement, an insertion
            // or no change.
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run for a cancelled task, so the flag and the loading pad are
            // reset here.
            isRefreshing = false;
            loadingPad.setVisibility(View.GONE);
        }
    }
    
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback that the host activity must provide; onAttach enforces this.
         */
        public void onFragmentInteraction();
    }

}
