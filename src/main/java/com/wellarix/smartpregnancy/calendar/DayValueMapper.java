/*
 * Aligns basal body temperature readings with a continuous run of days. buildDateMap produces an
 * insertion-ordered map of day strings with null values. mergeValues fills such a map from a list
 * of readings and flattens it to a float array in the same order, so using the two together gives
 * one value per day.
 */
package com.wellarix.smartpregnancy.calendar;

import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DayValueMapper{

    /**
     * Overwrites entries in the caller's map with readings of the same date and maps missing
     * values to 0. Output order follows the iteration order of the given map.
     */
    public float[] mergeValues(Map<String,Float> map,ArrayList<BbtResult> list){
        // When two readings share a date, the later one in the list wins in this lookup.
        Map<String,Float> theMap=new HashMap<String, Float>();
	String date;

	for(int i=0;i<list.size();i++){
            theMap.put(list.get(i).date, list.get(i).bbt);
        }

        List<BbtResult> pairs=new ArrayList<BbtResult>();
        for(Map.Entry<String,Float> entry:map.entrySet()){
            date=entry.getKey();
            BbtResult pair=new BbtResult();
            if(theMap.containsKey(date)){
                entry.setValue(theMap.get(date));
            }
            pair.date=date;
            if(entry.getValue()==null){
                pair.bbt=0f;
            }else{
                pair.bbt=entry.getValue();
            }
            pairs.add(pair);
        }

        float[] data=new float[pairs.size()];
        for(int i=0;i<pairs.size();i++){
            data[i]=pairs.get(i).bbt;
        }

        return data;
    }

    public Map<String,Float> buildDateMap(String startDate,String endDate){
        // The first key is the day after startDate and the last is startDate plus diff. A span of
        // 3 gives start+1, start+2 and start+3, and a zero or negative span gives an empty map.
        int diff = DateUtils3.daysBetweenStrings(startDate.substring(0, 8),endDate);
        Map<String,Float> dates=new LinkedHashMap<String, Float>();
        for(int i=0;i<diff;i++){
            startDate=DateUtils3.addDaysToString(startDate, 1);
            dates.put(startDate, null);
        }
        return dates;
    }

}
