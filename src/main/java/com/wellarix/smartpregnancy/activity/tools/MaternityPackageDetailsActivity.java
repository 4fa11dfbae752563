/*
 * Builds a read-only checklist table for one of two maternity packing lists, chosen by the integer
 * "type" extra, which indexes the parallel arrays title, tittle2 and contentJson. init runs once
 * from onCreate after the layout is inflated. It sets both titles, adds a red header row, then
 * parses the chosen JSON array and appends one row per item, each followed by a grey horizontal
 * rule. Header and data rows are built from the same three helpers: createTextView for weighted
 * cells, createLineView for vertical separators and createLineTextView for the rules under each
 * row, so every column lines up.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaternityPackageDetailsActivity extends BaseViewActivity {

    private TextView tv_tittle;
    private LinearLayout ll_content3;
    /**
     * Text for the screen's title bar, indexed by type in step with tittle2 and contentJson.
     */
    private String[] title = {"妈妈用品", "宝宝用品"};
    /**
     * Subtitle shown in tv_title above the table, using the same index as title.
     */
    private String[] tittle2 = {"待产妈妈必用清单", "新生宝宝必用清单"};
    /**
     * Each entry is a JSON array of objects with string fields "name" and "number". Index 0 holds
     * 21 items and index 1 holds 9, and the table gets one row per object in array order.
     */
    private String[] contentJson = {"[\n" +
            "    {\n" +
            "        \"name\": \"开襟外衣\",\n" +
            "        \"number\": \"2套\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"餐具\",\n" +
            "        \"number\": \"1套\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"哺乳内衣\",\n" +
            "        \"number\": \"3件\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"内裤\",\n" +
            "        \"number\": \"6条\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"出院衣服\",\n" +
            "        \"number\": \"1套\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"产妇卫生巾(大码) \",\n" +
            "        \"number\": \"25片\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"吸奶器\",\n" +
            "        \"number\": \"1个\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"产妇护理垫 \",\n" +
            "        \"number\": \"10片 \"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"防溢乳垫     \",\n" +
            "        \"number\": \"1包\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"防滑拖鞋\",\n" +
            "        \"number\": \"1双\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"乳头保护罩\",\n" +
            "        \"number\": \"1个\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"收腹带\",\n" +
            "        \"number\": \"1条\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"月子帽\",\n" +
            "        \"number\": \"1顶\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"月子牙刷\",\n" +
            "        \"number\": \"1盒\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"袜子\",\n" +
            "        \"number\": \"3双\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"洗衣皂\",\n" +
            "        \"number\": \"1块\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"月子服\",\n" +
            "        \"number\": \"3套\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"毛巾\",\n" +
            "        \"number\": \"3条\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"卫生卷纸\",\n" +
            "        \"number\": \"2卷\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"睡衣(有纽扣)\",\n" +
            "        \"number\": \"2套\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\": \"红包袋\",\n" +
            "        \"number\": \"1袋\"\n" +
            "    }\n" +
            "]", " [\n" +
            "      { \"name\": \"出院衣服(内、外)\", \"number\": \"2套\" },\n" +
            "      { \"name\": \"毛巾\", \"number\": \"2条\" },\n" +
            "      { \"name\": \"纸尿裤\", \"number\": \"1包\" },\n" +
            "      { \"name\": \"湿纸巾\", \"number\": \"1包\" },\n" +
            "      { \"name\": \"抱被\", \"number\": \"2条\" },\n" +
            "      { \"name\": \"隔尿垫\", \"number\": \"2个\" },\n" +
            "      { \"name\": \"一次性尿垫\", \"number\": \"1包\" },\n" +
            "      { \"name\": \"口水围巾\", \"number\": \"2条\" },\n" +
            "      { \"name\": \"小方巾\", \"number\": \"2条\" }\n" +
            "    ]"};
@Override
protected void onCreate(Bundle savedInstanceState) {
        // inflateContent must run before init, because init looks up tv_title and ll_content in
        // the inflated layout.
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_maternity_package_details);
        init();
        }

private void init() {
        tv_tittle = (TextView) findViewById(R.id.tv_title);
        ll_content3 = (LinearLayout) findViewById(R.id.ll_content);
        // Defaults to 0 when the extra is absent. The value must be 0 or 1, since it indexes the
        // three two-element arrays directly.
        int type = getIntent().getIntExtra("type", 0);
        titleText.setText(title[type]);
        tv_tittle.setText(tittle2[type]);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The table is narrower than the screen by dip2px(this, 35) pixels. For example, a
        // 1080px-wide screen with dip2px returning 105 gives a tableWidth of 975.
        int tableWidth = dm.widthPixels - CommonUtils.dip2px(this, 35);
        final LinearLayout llayout3 = new LinearLayout(MaternityPackageDetailsActivity.this);
        llayout3.setOrientation(LinearLayout.HORIZONTAL);
        // Header and data rows share this width and a 44dp height, so the cells of every row sit
        // at the same positions.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(tableWidth, CommonUtils.dip2px(this, 44));
        layoutParams3.setMargins(0, CommonUtils.dip2px(this, 1), 0, 0);
        llayout3.setLayoutParams(layoutParams3);
        llayout3.setGravity(Gravity.CENTER);
        llayout3.setBackgroundColor(Color.RED);
        // The cell weights 2:5:3 split whatever width remains after the two fixed 1dp separators.
        // For example, 969px left over gives about 194, 484 and 291px for number, name and
        // quantity.
        TextView t41 = createTextView(2, "序号");
        llayout3.addView(t41);

        llayout3.addView(createLineView());

        TextView t51 = createTextView(5, "物品名称");
        llayout3.addView(t51);

        llayout3.addView(createLineView());

        TextView t61 = createTextView(3, "数量");
        llayout3.addView(t61);
        ll_content3.addView(llayout3);

        // A rule spans the full table width under the header, just as one follows each data row.
        ll_content3.addView(createLineTextView(tableWidth));

        JSONArray items = null;
        try {
        // If the JSON fails to parse, or an item lacks "name" or "number", the JSONException ends
        // the loop. Rows added before the failure stay on screen, and the header is always
        // present.
        items = new JSONArray(contentJson[type]);
        for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        LinearLayout llayout4 = new LinearLayout(MaternityPackageDetailsActivity.this);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(tableWidth,
        CommonUtils.dip2px(this, 44));
        llayout4.setOrientation(LinearLayout.HORIZONTAL);
        llayout4.setLayoutParams(layoutParams4);
        llayout4.setGravity(Gravity.CENTER);
        // Row numbers are 1-based from the array position, so the first item shows "1".
        String no = String.valueOf(i + 1);
        String name = item.getString("name");
        String count = item.getString("number");

        TextView t4 = createTextView(2, no);
        llayout4.addView(t4);

        llayout4.addView(createLineView());

        TextView t5 = createTextView(5, name);
        llayout4.addView(t5);

        llayout4.addView(createLineView());

        TextView t6 = createTextView(3, count);
        llayout4.addView(t6);

        ll_content3.addView(llayout4);

        ll_content3.addView(createLineTextView(tableWidth));
        }
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }

/**
 * Builds a vertical separator 1dp wide and 2 pixels taller than the 44dp cells. It is placed
 * between cells and uses the same grey as the horizontal rules.
 */
private View createLineView() {
        View stripView = new View(this);
        stripView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 1),
        CommonUtils.dip2px(this, 44) + 2));
        stripView.setBackgroundColor(Color.parseColor("#a9a9a9"));
        return stripView;
        }

/**
 * The width is 0, so the weight alone decides each cell's share of the row.
 */
private TextView createTextView(int weight, String text) {
        TextView textv = new TextView(MaternityPackageDetailsActivity.this);
        LinearLayout.LayoutParams layload = new LinearLayout.LayoutParams(0, CommonUtils.dip2px(this, 44),
        weight);
        layload.gravity = Gravity.CENTER;
        textv.setLayoutParams(layload);
        textv.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) treats 14 as scaled pixels (sp), so the text follows the
        // user's font-size setting.
        textv.setTextSize(14);
        textv.setText(text);
        return textv;
        }

/**
 * Builds a horizontal rule 1dp tall and exactly tableWidth wide, so it matches the row widths
 * above and below it.
 */
private View createLineTextView(int tableWidth) {
        View linev = new View(MaternityPackageDetailsActivity.this);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(tableWidth,
        CommonUtils.dip2px(this, 1));
        linev.setLayoutParams(layParams);
        linev.setBackgroundColor(Color.parseColor("#a9a9a9"));
        return linev;
        }
        }
