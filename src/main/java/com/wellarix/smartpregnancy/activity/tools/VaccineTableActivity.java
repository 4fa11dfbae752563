/*
 * Shows the vaccine schedule as one flat list. An AsyncTask fetches the schedule off the main
 * thread and flattens each month into a header row followed by that month's vaccine rows. The
 * result is bound to a RecyclerView, and tapping a row opens VaccineTableInfoActivity with that
 * row's id. onCreate inflates the layout and sets up the list before starting the load, and a
 * loading dialog covers the request from onPreExecute to onPostExecute.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.adapter.VaccineAdapter;
import com.wellarix.smartpregnancy.entity.net.VaccineListBean;
import com.wellarix.smartpregnancy.entity.net.VaccineTable;
import com.wellarix.smartpregnancy.entity.net.VaccineTableBean;
import com.wellarix.smartpregnancy.listener.OnItemViewClickListener;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.view.DividerItemDecoration;
import com.wellarix.smartpregnancy.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class VaccineTableActivity extends BaseViewActivity implements OnItemViewClickListener {

    private RecyclerView recyclerView;
    /**
     * The adapter shows this exact list, so a click position from the adapter indexes straight
     * into it.
     */
    private ArrayList<VaccineTableBean> vaccineItems;

    private void loadVaccineTable() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The response is only unpacked when it is a VaccineListBean. Anything else falls
                // through to the final return unchanged.
                Object object = WellarixApi.getVaccineList(VaccineTableActivity.this);
                if (object != null && object instanceof VaccineListBean) {
                    VaccineListBean vaccineListBean = (VaccineListBean) object;
                    // A return_code of "0" is treated as success. Any other code also falls
                    // through and returns the raw response.
                    if (vaccineListBean != null && "0".equals(vaccineListBean.return_code)) {
                        List<VaccineTable> table = vaccineListBean.return_data;
                        ArrayList<VaccineTableBean> vaccineTables = new ArrayList<>();
                        // Example: two months holding 3 and 2 vaccines give 7 rows: a header, 3
                        // items, a header, then 2 items.
                        for (VaccineTable vaccineTable : table) {
                            VaccineTableBean headBean = new VaccineTableBean();
                            // Header rows (type 0) carry only the month. Item rows (type 1) also
                            // repeat their month.
                            headBean.setItemType(0).setMonth(vaccineTable.getMonth());

                            vaccineTables.add(headBean);
                            for (VaccineTable.ObjectBean objectBean : vaccineTable.getObject()) {
                                VaccineTableBean vaccineTableBean = new VaccineTableBean();
                                vaccineTableBean.setItemType(1)
                                        .setId(objectBean.getId())
                                        .setMonth(vaccineTable.getMonth())
                                        .setDosage(objectBean.getDosage())
                                        .setNumber(objectBean.getNumber())
                                        .setName(objectBean.getName());
                                vaccineTables.add(vaccineTableBean);
                            }
                        }
                        return vaccineTables;
                    }
                }
                // onPostExecute treats anything here that is not an ArrayList as a failed request.
                return object;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                DialogHelper.dismissLoadingDialog();
                try {
                    // Success is recognised only by the ArrayList built in doInBackground.
                    if (o != null && o instanceof ArrayList) {
                        vaccineItems = (ArrayList<VaccineTableBean>) o;
                        VaccineAdapter adapter = new VaccineAdapter(VaccineTableActivity.this, vaccineItems);
                        recyclerView.setAdapter(adapter);
                        // The click listener is set right after the adapter. Clicks route back to
                        // onItemClick.
                        adapter.setOnItemClickListener(VaccineTableActivity.this);
                    } else {
                        showToast("请求失败, 请稍后再试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请求失败, 请稍后再试");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showLoadingWithTimeout(VaccineTableActivity.this, "请稍等", R.drawable.loading_dialog);
            }
        }.execute();
    }

    private void initViews() {
        titleText.setText("疫苗表");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this);
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The id goes out as the "id" extra, which VaccineTableInfoActivity reads with
        // getIntExtra.
        startActivity(new Intent(VaccineTableActivity.this, VaccineTableInfoActivity.class).putExtra("id", vaccineItems.get(position).getId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_table_fetation);
        initViews();
        // initViews must run first so recyclerView is set before onPostExecute uses it.
        loadVaccineTable();
    }
}
