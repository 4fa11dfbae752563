/*
 * Shows a scrolling list of pregnancy weeks 1 to 42 and opens the week-detail screen for a tapped
 * row. The week labels are parsed from an embedded JSON array into weekNames. Both the adapter and
 * the click handler read that list, so a row index always maps to its label. onCreate has to set
 * up the RecyclerView before the labels are loaded, because loading attaches the adapter to it.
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

import org.json.JSONArray;
import org.json.JSONException;

public class BabyGrowthActivity extends BaseViewActivity implements OnItemViewClickListener {
    
    /**
     * Filled once by loadWeeks; onItemClick indexes it by adapter position, so it must hold the
     * same items as the adapter's data.
     */
    private List<String> weekNames;
    private RecyclerView recyclerView;
    
    /**
     * Parses weeksJson into weekNames and only then builds the adapter. On a JSON error the list
     * stays empty and no adapter is set, so the screen shows no rows.
     */
    private void loadWeeks() {
        weekNames = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(weeksJson);
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                String content = array.getString(i);
                weekNames.add(content);
            }
            TableAdapter adapter = new TableAdapter(BabyGrowthActivity.this, weekNames);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(BabyGrowthActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void initViews() {
        titleText.setText("胎儿发育");
        
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Sends a one-based week number. Tapping the third row (position 2) passes position 3 and
        // the name 怀孕第3周, and the detail screen sends that number as its request's week value.
        Intent intent = new Intent(BabyGrowthActivity.this, FetusGrowthInfoActivity.class)
                .putExtra("position", position + 1)
                .putExtra("name", weekNames.get(position));
        startActivity(intent);
    }
    
    /**
     * Holds forty-two labels, one per week. The tabs and spaces between items are JSON whitespace,
     * and the parser ignores them.
     */
    private String weeksJson = "[" + 
            "	\"怀孕第1周\", " + 
            "	\"怀孕第2周\", " + 
            "	\"怀孕第3周\", " + 
            "	\"怀孕第4周\", " + 
            "	\"怀孕第5周\", " + 
            "	\"怀孕第6周\", " + 
            "	\"怀孕第7周\", " + 
            "	\"怀孕第8周\", " + 
            "	\"怀孕第9周\", " + 
            "	\"怀孕第10周\", " + 
            "	\"怀孕第11周\", " + 
            "	\"怀孕第12周\", " + 
            "	\"怀孕第13周\", " + 
            "	\"怀孕第14周\", " + 
            "	\"怀孕第15周\", " + 
            "	\"怀孕第16周\", " + 
            "	\"怀孕第17周\", " + 
            "	\"怀孕第18周\", " + 
            "	\"怀孕第19周\", " + 
            "	\"怀孕第20周\", " + 
            "	\"怀孕第21周\", " + 
            "	\"怀孕第22周\", " + 
            "	\"怀孕第23周\", " + 
            "	\"怀孕第24周\", " + 
            "	\"怀孕第25周\", " + 
            "	\"怀孕第26周\", " + 
            "	\"怀孕第27周\", " + 
            "	\"怀孕第28周\", " + 
            "	\"怀孕第29周\", " + 
            "	\"怀孕第30周\", " + 
            "	\"怀孕第31周\", " + 
            "	\"怀孕第32周\", " + 
            "	\"怀孕第33周\", " + 
            "	\"怀孕第34周\", " + 
            "	\"怀孕第35周\", " + 
            "	\"怀孕第36周\", " + 
            "	\"怀孕第37周\", " + 
            "	\"怀孕第38周\", " + 
            "	\"怀孕第39周\", " + 
            "	\"怀孕第40周\", " + 
            "	\"怀孕第41周\", " + 
            "	\"怀孕第42周\"]";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_table_fetation);
        // initViews runs first because loadWeeks sets the adapter on the RecyclerView that
        // initViews finds.
        initViews();
        loadWeeks();
    }
}
