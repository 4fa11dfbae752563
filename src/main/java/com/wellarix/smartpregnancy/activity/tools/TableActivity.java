/*
 * Lists the antenatal checkups as numbered rows and opens the detail screen for the row the user
 * taps. onCreate sets up the RecyclerView first, because setupAdapter attaches the adapter to it.
 * setupAdapter builds one label per weekArray entry. onItemClick then passes the 1-based row
 * number as the "id" extra to TableInfoActivity.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.adapter.TableAdapter;
import com.wellarix.smartpregnancy.listener.OnItemViewClickListener;
import com.wellarix.smartpregnancy.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 产检表
 */
public class TableActivity extends BaseViewActivity implements OnItemViewClickListener {


    private RecyclerView recyclerView;
    private List<String> mData;
    /**
     * There are 14 entries, and a row's position sets both its label and the id sent for it.
     */
    private String[] weekArray = {"孕12周", "孕16周", "孕20周", "孕24周", "孕28周", "孕30周", "孕32周", "孕34周", "孕36周", "孕37周", "孕38周", "孕39周", "孕40周", "分娩"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_table_fetation);
        initViews();
        setupAdapter();
    }
    private void setupAdapter() {
        mData = new ArrayList<>();
        for (int i=0; i<weekArray.length; i++) {
            // For example, i = 0 produces "第1次产检 (孕12周)".
            mData.add(("第" + (i+1) + "次产检" + " (" + weekArray[i] + ")"));
        }
        TableAdapter mAdapter = new TableAdapter(TableActivity.this, mData);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void initViews() {
        titleText.setText("产检表");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this);
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 sends id "1", so the ids run from 1 to 14 and match the checkup number in
        // each label.
        startActivity(new Intent(this, TableInfoActivity.class).putExtra("id", String.valueOf(position+1)));
    }
}
