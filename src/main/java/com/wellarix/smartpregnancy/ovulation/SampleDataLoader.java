/*
 * Runs bundled sample data through the app's BBT processing as developer checks that return
 * nothing. loadSampleData reads a JSON text asset and splits each history record into two
 * temperature series and one sleep series. It passes the first temperature series and the sleep
 * series to BbtProcessor.handleData. printOvulationDay builds a fixed list of daily temperatures
 * in memory, runs TemperaturePredictor over it and prints the results to standard output.
 * loadWorkbookData reads rows from an .xls asset with Apache POI and passes them to BbtCalculator.
 * Read or parse failures either end the method early or are printed and swallowed.
 */
package com.wellarix.smartpregnancy.ovulation;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.bbt.BbtProcessor;
import com.wellarix.smartpregnancy.entity.ble.DeviceHistoryData;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.db.SleepBean;
import com.wellarix.smartpregnancy.entity.db.TemperatureBean;
import com.wellarix.smartpregnancy.utils.StreamUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class SampleDataLoader {

    /**
     * 从asset读取文本数据
     */
    private static String readAssetText(Context context, String filename) {
        AssetManager assetManager = context.getResources().getAssets();
        // parseHistory tests for this empty default: any failure to open or read the asset returns
        // "" instead of throwing.
        String text = "";
        try {
            InputStream is = assetManager.open(filename);
            text = StreamUtil.readStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 解析历史数据
     */
    private static ArrayList<DeviceHistoryData> parseHistory(String data) {
        // An empty input and a failed parse both yield null, so callers cannot tell a missing
        // asset from malformed JSON.
        if (data.equals("")) {
            return null;
        }
        ArrayList<DeviceHistoryData> raw = null;

        try {
            // The cast sits inside the try, so a ClassCastException from it is swallowed like a
            // parse error and also gives null.
            raw = (ArrayList<DeviceHistoryData>) JSON.parseArray(data, DeviceHistoryData.class);
        } catch (Exception e) {
            // 解析失败时返回null
        }
        return raw;
    }


    /**
     * 加载样本数据
     */
    public static void loadSampleData(Context context, TextView tv) {
        String data = readAssetText(context, "20141227232823.txt");
        ArrayList<DeviceHistoryData> raw = parseHistory(data);
        // Only null stops here; an empty JSON array still goes through the loops and reaches
        // handleData with empty lists.
        if (raw == null) {
            return;
        }

        ArrayList<TemperatureBean> t1 = new ArrayList<TemperatureBean>();
        ArrayList<TemperatureBean> t2 = new ArrayList<TemperatureBean>();
        ArrayList<SleepBean> sleeps = new ArrayList<SleepBean>();

        // The three loops walk raw in the same order and add one bean per record, so t1, t2 and
        // sleeps stay index-aligned: entry i in each carries the time of raw record i.
        for (int i = 0; i < raw.size(); i++) {
            TemperatureBean entity = new TemperatureBean();
            DeviceHistoryData h = raw.get(i);
            entity.setTime(h.getDateTime());
            entity.setValue(h.getT1());
            t1.add(entity);
        }

        for (int i = 0; i < raw.size(); i++) {
            TemperatureBean entity = new TemperatureBean();
            DeviceHistoryData h = raw.get(i);
            entity.setTime(h.getDateTime());
            entity.setValue(h.getT2());
            t2.add(entity);
        }

        for (int i = 0; i < raw.size(); i++) {
            SleepBean sleep = new SleepBean();
            DeviceHistoryData h = raw.get(i);
            sleep.setTime(h.getDateTime());
            sleep.setMoveTimes(h.getMoveTimes());
            sleep.setSleepState(h.getSleepState());
            sleeps.add(sleep);
        }

        BbtProcessor processor = new BbtProcessor(context);
        // Only the first temperature series and the sleep series are passed; the third argument is
        // null.
        processor.handleData(t1, sleeps, null);
    }


    public static void printOvulationDay() {
        // Records go into the list in the order of the add calls below, and TemperaturePredictor
        // receives the list in that order.
        ArrayList<NamedValue> data = new ArrayList<NamedValue>();
        NamedValue r1 = new NamedValue("20140901", 36.8f);
        NamedValue r2 = new NamedValue("20140902", 36.9f);
        NamedValue r3 = new NamedValue("20140903", 36.3f);
        NamedValue r4 = new NamedValue("20140904", 36.3f);
        NamedValue r5 = new NamedValue("20140905", 36.5f);
        NamedValue r6 = new NamedValue("20140906", 36.2f);
        NamedValue r7 = new NamedValue("20140907", 36.3f);
        NamedValue r8 = new NamedValue("20140908", 36.51f);
        NamedValue r9 = new NamedValue("20140909", 36.52f);
        NamedValue r10 = new NamedValue("20140910", 36.38f);
        NamedValue r11 = new NamedValue("20140911", 36.2f);
        NamedValue r12 = new NamedValue("20140912", 36.1f);
        NamedValue r13 = new NamedValue("20140913", 36.5f);
        NamedValue r14 = new NamedValue("20140914", 36.5f);
        NamedValue r15 = new NamedValue("20140915", 36.5f);
        NamedValue r16 = new NamedValue("20140916", 36.5f);
        NamedValue r17 = new NamedValue("20140917", 36.8f);
        NamedValue r18 = new NamedValue("20140918", 36.7f);
        NamedValue r19 = new NamedValue("20140919", 36.8f);
        NamedValue r20 = new NamedValue("20140920", 36.9f);
        NamedValue r21 = new NamedValue("20140921", 36.7f);
        NamedValue r22 = new NamedValue("20140922", 36.7f);
        NamedValue r23 = new NamedValue("20140923", 36.8f);
        NamedValue r24 = new NamedValue("20140924", 36.8f);
        NamedValue r25 = new NamedValue("20140925", 36.9f);
        NamedValue r26 = new NamedValue("20140926", 36.7f);
        NamedValue r27 = new NamedValue("20140927", 36.7f);
        NamedValue r28 = new NamedValue("20140928", 36.8f);
        NamedValue r29 = new NamedValue("20140929", 36.9f);
        NamedValue r30 = new NamedValue("20140930", 36.7f);
        NamedValue r31 = new NamedValue("20141001", 36.3f);
        NamedValue r32 = new NamedValue("20141002", 36.3f);
        NamedValue r33 = new NamedValue("20141003", 36.2f);
        NamedValue r34 = new NamedValue("20141004", 36.3f);
        NamedValue r35 = new NamedValue("20141005", 36.4f);
        NamedValue r36 = new NamedValue("20141006", 36.5f);
        NamedValue r37 = new NamedValue("20141007", 36.2f);
        NamedValue r38 = new NamedValue("20141008", 36.4f);
        NamedValue r39 = new NamedValue("20141009", 36.4f);
        NamedValue r40 = new NamedValue("20141011", 36.5f);
        NamedValue r41 = new NamedValue("20141012", 36.2f);
        NamedValue r42 = new NamedValue("20141013", 36.5f);
        NamedValue r43 = new NamedValue("20141014", 36.3f);
        NamedValue r44 = new NamedValue("20141015", 36.2f);
        NamedValue r45 = new NamedValue("20141016", 36.68f);
        NamedValue r46 = new NamedValue("20141017", 36.71f);
        NamedValue r47 = new NamedValue("20141018", 36.75f);
        NamedValue r48 = new NamedValue("20141019", 36.81f);
        NamedValue r49 = new NamedValue("20141020", 36.88f);
        NamedValue r50 = new NamedValue("20141021", 36.76f);
        NamedValue r51 = new NamedValue("20141022", 36.69f);
        NamedValue r52 = new NamedValue("20141023", 36.88f);
        NamedValue r53 = new NamedValue("20141024", 36.82f);
        NamedValue r54 = new NamedValue("20141025", 36.78f);
        NamedValue r55 = new NamedValue("20141026", 36.71f);
        NamedValue r56 = new NamedValue("20141027", 36.76f);
        NamedValue r57 = new NamedValue("20141028", 36.81f);
        NamedValue r58 = new NamedValue("20141029", 36.84f);
        NamedValue r59 = new NamedValue("20141030", 36.87f);

        data.add(r1);
        data.add(r2);
        data.add(r3);
        data.add(r4);
        data.add(r5);
        data.add(r6);
        data.add(r7);
        data.add(r8);
        data.add(r9);
        data.add(r10);
        data.add(r11);
        data.add(r12);
        data.add(r13);
        data.add(r14);
        data.add(r15);
        data.add(r16);
        data.add(r17);
        data.add(r18);
        data.add(r19);
        data.add(r20);
        data.add(r21);
        data.add(r22);
        data.add(r23);
        data.add(r24);
        data.add(r25);
        data.add(r26);
        data.add(r27);
        data.add(r28);
        data.add(r29);
        data.add(r30);
        data.add(r31);
        data.add(r32);
        data.add(r33);
        data.add(r34);
        data.add(r35);
        data.add(r36);
        data.add(r37);
        data.add(r38);
        data.add(r39);
        data.add(r40);
        data.add(r41);
        data.add(r42);
        data.add(r43);
        data.add(r44);
        data.add(r45);
        data.add(r46);
        data.add(r47);
        data.add(r48);
        data.add(r49);
        data.add(r50);
        data.add(r51);
        data.add(r52);
        data.add(r53);
        data.add(r54);
        data.add(r55);
        data.add(r56);
        data.add(r57);
        data.add(r58);
        data.add(r59);

        // This is the only record whose selected flag is set to true; three more records are
        // appended after it.
        NamedValue curOvulationDayCandidate = new NamedValue("20141031", 36.81f);
        curOvulationDayCandidate.selected = true;
        data.add(curOvulationDayCandidate);

        NamedValue r415 = new NamedValue("20141101", 36.88f);
        data.add(r415);

        NamedValue r416 = new NamedValue("20141102", 36.88f);
        data.add(r416);

        NamedValue r417 = new NamedValue("20141103", 36.58f);
        data.add(r417);

        // Prints three results in turn: the high-phase average temperature, the predicted day's
        // note joined to its description, and, after a fixed label, the name of each record that
        // findRiseRecords returns.
        TemperaturePredictor dic = new TemperaturePredictor(data);
        float avgHighTemp = dic.averageHighPhaseTemp();
        System.out.println(avgHighTemp);
        CycleDay ovulationDay = dic.predict();
        System.out.println(ovulationDay.note + ovulationDay.description);
        List<NamedValue> riseRecords = dic.findRiseRecords();

        for (NamedValue item : riseRecords) {
            System.out.println("排卵日为：" + item.name);
        }

    }


    /**
     * Reads the first sheet of a bundled .xls asset into MTempreature rows and hands them to
     * BbtCalculator, which works out the daily BBT. Any error aborts the whole load and is only
     * printed; this includes one malformed cell.
     */
    public static void loadWorkbookData(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        POIFSFileSystem fs = null;
        InputStream is = null;
        Workbook wb = null;
        try {
            is = assetManager.open("20150108.xls");
            // POIFSFileSystem with HSSFWorkbook reads only the binary .xls format, so the asset
            // must be in that format, not .xlsx.
            fs = new POIFSFileSystem(is);
            wb = new HSSFWorkbook(fs);
            Sheet sheet = wb.getSheetAt(0);
            // The iterator yields only rows that exist in the sheet. The header test below uses
            // each row's own number, not its position in the iteration, so only row 0 is skipped.
            Iterator<Row> it = sheet.iterator();
            List<MTempreature> list = new ArrayList<MTempreature>();
            while (it.hasNext()) {
                Row row = it.next();
                // 跳过表头行
                if (row.getRowNum() > 0) {
                    MTempreature t = new MTempreature();
                    // The columns are fixed: 0 holds the date as text, 1 the temperature as text,
                    // 3 the sleep state and 4 the move count as numbers. A missing cell comes back
                    // from getCell as null and ends the whole load.
                    t.date = row.getCell(0).getStringCellValue();
                    String cell2 = row.getCell(1).getStringCellValue();
                    String cell3 = row.getCell(2).getStringCellValue();
                    // Column 1 must be a text cell: getStringCellValue throws on a numeric cell,
                    // and parseFloat throws on text that is not a number. Either one stops the
                    // load.
                    t.temperature1 = Float.parseFloat(cell2) ;
                    // The int casts truncate toward zero, so a cell value of 2.9 becomes 2.
                    t.sleepState = (int) row.getCell(3).getNumericCellValue();
                    t.moveTimes = (int) row.getCell(4).getNumericCellValue();
                    list.add(t);
                }
            }
            // Only the work matters here; the daily results are not kept.
            new BbtCalculator(list).getResults(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
