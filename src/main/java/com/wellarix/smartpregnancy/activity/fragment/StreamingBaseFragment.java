/*
 * Template for framework fragments hosted by a StreamingBaseActivity. onCreateView calls the
 * subclass hooks in a fixed order: prepareData, then inflating getLayoutId() without attaching it,
 * then initView, setListeners and finally loadData. The helpers hand fragment switching and
 * stopping to the host activity.
 */
package com.wellarix.smartpregnancy.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.smartpregnancy.activity.StreamingBaseActivity;

public abstract class StreamingBaseFragment extends Fragment {

    protected StreamingBaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a StreamingBaseActivity, or this cast throws.
        this.activity = (StreamingBaseActivity) activity;
    }
    /**
     * 设置当前Fragment布局的布局ID
     *
     * @return Fragment布局的布局ID
     */
    protected abstract int getLayoutId();

    protected abstract void setListeners();

    protected abstract void prepareData();

    protected abstract void initView(View view, Bundle savedInstanceState);


    /**
     * Optional hook that does nothing unless overridden. It runs last in onCreateView.
     */
    public void loadData(){};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareData();
        // attachToRoot is false because the framework adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        setListeners();
        loadData();
        return view;
    }

    protected void registerFragment(StreamingBaseFragment fragment) {
        // A null fragment is ignored.
        if (fragment != null) {
            getStreamingActivity().replaceFragment(fragment);
        }
    }

    protected StreamingBaseActivity getStreamingActivity() {
        return activity;
    }

    protected void stopStreaming() {
        // Stopping is handed to the host's back handling.
        getStreamingActivity().handleBack();
    }
}
