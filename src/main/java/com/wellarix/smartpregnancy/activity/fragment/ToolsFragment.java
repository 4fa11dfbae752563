/*
 * Home tab listing tools in a four-column grid. loadItems builds a flat list from the parallel
 * titles and icons arrays, inserts two full-width section headers, and hands the list to
 * ToolsAdapter with this fragment as the click listener. onItemClick maps adapter positions to
 * screens: some open native activities, and others open React Native screens through
 * RNForToolsActivity.start with a module name and a title. Header positions do nothing, and
 * positions outside the mapping show a toast.
 */
package com.wellarix.smartpregnancy.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.tools.BabyGrowthActivity;
import com.wellarix.smartpregnancy.activity.tools.FetalMovementRecordActivity;
import com.wellarix.smartpregnancy.activity.tools.MaternityPackageActivity;
import com.wellarix.smartpregnancy.activity.tools.RNForToolsActivity;
import com.wellarix.smartpregnancy.activity.tools.SelfRatingDepressionActivity;
import com.wellarix.smartpregnancy.activity.tools.TableActivity;
import com.wellarix.smartpregnancy.activity.tools.VaccineTableActivity;
import com.wellarix.smartpregnancy.adapter.ToolsAdapter;
import com.wellarix.smartpregnancy.entity.ToolsListItem;
import com.wellarix.smartpregnancy.listener.OnItemViewClickListener;
import com.wellarix.smartpregnancy.utils.StatusBarUtil;
import com.wellarix.smartpregnancy.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends HomeBaseFragment implements OnItemViewClickListener {

    /**
     * Parallel to icons: titles[i] and icons[i] describe the same tool, so both arrays must keep
     * the same length and order.
     */
    private String[] titles = {"胎儿发育", "胎动记录", "待产包", "产检表", "疫苗表", "成长曲线", "宝宝身高", "血型计算", "BMI计算",
            "生男生女", "色觉检测", "抑郁症自评"};

    private RecyclerView recyclerView;

    private int[] icons = {R.drawable.button_taierfayu, R.drawable.button_taidongjilu, R.drawable.button_daichanbao,
            R.drawable.button_chanjianbiao, R.drawable.button_yimiaobiao, R.drawable.button_chengzhangquxain,
            R.drawable.button_baobaoshengao, R.drawable.button_xuexingjs, R.drawable.button_bmijs, R.drawable.button_shengnansn,
            R.drawable.button_juesejc, R.drawable.button_yiyuzhengzp};

    private void loadItems() {
        List<ToolsListItem> list = new ArrayList<>();
        // A header has a name only and no icon.
        ToolsListItem header = new ToolsListItem();
        header.setName("孕期工具");
        list.add(header);
        for (int i = 0; i < titles.length; i++) {
            ToolsListItem item = new ToolsListItem();
            item.setIcon(icons[i]);
            item.setName(titles[i]);
            list.add(item);
            // After the fourth tool (i == 3, list position 4), the second header goes in at list
            // position 5. Each later tool sits two positions past its array index; for example,
            // titles[4] ends up at position 6.
            if (i == 3) {
                ToolsListItem titleTime = new ToolsListItem();
                titleTime.setName("育儿工具");
                list.add(titleTime);
            }
        }

        ToolsAdapter adapter = new ToolsAdapter(activity, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Four columns; getSpanSize below lets headers take a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers span the whole row
                if (position == 0 || position == 5) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(View itemView, int position) {

        Intent intent = null;
        // These are list positions, not array indices. 0 and 5 are headers and take no action, 1
        // to 4 are the first four tools, and 6 to 13 are the remaining eight.
        switch (position) {
            case 0:

                break;
            case 1:
                intent = new Intent(activity, BabyGrowthActivity.class);
                break;
            case 2:
                intent = new Intent(activity, FetalMovementRecordActivity.class);
                break;
            case 3:
                intent = new Intent(activity, MaternityPackageActivity.class);
                break;
            case 4:
                intent = new Intent(activity, TableActivity.class);
                break;
            case 5:

                break;
            case 6:
                intent = new Intent(activity, VaccineTableActivity.class);
                break;
            case 7:
                // These cases start the screen directly, so intent stays null and nothing more
                // happens below.
                RNForToolsActivity.start(activity, "GrowthCurveNavigator", "成长曲线");
                break;
            case 8:
                RNForToolsActivity.start(activity, "BodyHeight", "宝宝身高");
                break;
            case 9:
                RNForToolsActivity.start(activity, "BloodType", "血型计算");
                break;
            case 10:
                RNForToolsActivity.start(activity, "BMI", "BMI计算");
                break;
            case 11:
                // Both of these pass a single space as the title.
                RNForToolsActivity.start(activity, "BoyOrGirlNavigator", " ");
                break;
            case 12:
                RNForToolsActivity.start(activity, "VisionCheck", " ");
                break;
            case 13:
                intent = new Intent(activity, SelfRatingDepressionActivity.class);
                break;
            default:
                // Reached only for positions past 13, which loadItems never creates with the
                // current 12-item arrays.
                ToastUtils.show(activity, "敬请期待！");
                break;
        }
        // Stays null for the headers and for the React Native cases.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, null);
        // Sets the status bar color each time the view is created.
        StatusBarUtil.setColor(activity, Color.parseColor("#ff94a3"), 0);
        initRecyclerView(view);
        loadItems();
        return view;
    }
}
