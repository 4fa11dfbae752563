/*
 * Shows the user's fetal-movement records as a server-paged list. onCreate inflates the layout,
 * initViews prepares the RecyclerView, and loadPage starts a RecordLoadTask for page 1. Later
 * pages are requested from onToggle, which this activity registers as the adapter's load-more
 * listener. Each task shows a loading dialog, sends the uid and page number, and then builds the
 * adapter, appends items, or marks the end of data. current_page and isHasMore carry the paging
 * state from one task to the next.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ViewSwitcher;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.adapter.FetalMoveAdapter;
import com.wellarix.smartpregnancy.entity.net.FetalMoveBean;
import com.wellarix.smartpregnancy.entity.net.QuickeningListBean;
import com.wellarix.smartpregnancy.listener.OnToggleListener;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.view.DividerItemDecoration;
import com.wellarix.smartpregnancy.widget.DialogHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 胎动记录
 */
public class MyRecordActivity extends BaseViewActivity implements OnToggleListener{
    private FetalMoveAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ViewSwitcher vs_root;
    /**
     * Cleared when the first page holds fewer than count records, or when any page comes back
     * empty. After that, onToggle requests no further pages.
     */
    private boolean isHasMore = true;
    /**
     * The 1-based page number sent as "page". onToggle advances it before each request, and
     * onPostExecute steps it back when the result is not a QuickeningListBean.
     */
    private int current_page = 1;
    /**
     * Expected page size. It is compared only with the first page to decide whether more pages
     * exist.
     */
    private int count = 20;
    private void loadPage() {
        new RecordLoadTask().execute(current_page);
    }

    private void initViews() {
        vs_root = (ViewSwitcher) findViewById(R.id.vs_root);
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Child 0 holds the list. Child 1 is shown only when the very first page is empty.
        vs_root.setDisplayedChild(0);
        titleText.setText("我的记录");
    }
    @Override
    public void onToggle(boolean isOpen) {
        // The isOpen argument is ignored. Each call made while isHasMore is true starts another
        // task for the next page.
        if (isHasMore) {
            current_page ++;
            new RecordLoadTask().execute(current_page);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_my_record);
        initViews();
        loadPage();
    }

    private class RecordLoadTask extends AsyncTask<Integer, Void, Object> {
        @Override
        protected Object doInBackground(Integer... params) {
            List<NameValuePair> pairList = CommonUtils.getBaseParams();
            pairList.add(new BasicNameValuePair("uid", ResourceUtils.getUid()));
            // params[0] is the page number passed to execute by loadPage or onToggle.
            pairList.add(new BasicNameValuePair("page", String.valueOf(params[0])));
            return WellarixApi.getQuickeningList(MyRecordActivity.this, pairList);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            DialogHelper.dismissLoadingDialog();
            // A null result or any other type closes the dialog and steps a later page number back.
            if (o != null && o instanceof QuickeningListBean) {
                QuickeningListBean bean = (QuickeningListBean)o;
                List<FetalMoveBean> list = bean.getReturn_data();
                vs_root.setDisplayedChild(0);
                if (list != null && list.size() > 0){
                    if (mAdapter == null) {
                        // For example, a first page of 12 records with count 20 clears isHasMore
                        // before the adapter is built. Later short pages are only appended; only
                        // an empty page ends the paging.
                        if (list.size() < count) {
                            isHasMore = false;
                        }
                        mAdapter = new FetalMoveAdapter(MyRecordActivity.this, list, isHasMore);
                        mAdapter.setLoadingView(R.layout.load_loading_layout);
                        mAdapter.setLoadMoreListener(MyRecordActivity.this);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.addItems(list);
                    }

                } else {
                    // An empty page after the adapter exists marks the end of the data. An empty
                    // first page instead switches to the empty view.
                    if (null != mAdapter) {
                        isHasMore = false;
                        mAdapter.setNoMoreData();
                        showToast("加载完成");
                    } else {
                        isHasMore = false;
                        vs_root.setDisplayedChild(1);
                    }
                }

            } else if (current_page > 1) {
                current_page--;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before doInBackground. The dialog is dismissed first
            // thing in onPostExecute, whatever the result.
            DialogHelper.showLoadingWithTimeout(MyRecordActivity.this, "请稍等", R.drawable.loading_dialog);
        }
    }

}
