/*
 * Orders result maps ascending by the numeric value under one sort key. Commas are read as decimal
 * points, so "12,5" is 12.5. A missing or empty value counts as 0.0, and one that does not parse
 * counts as 1000000.0.
 */
package com.beldario.appid1670.flights;

import android.util.Log;

import java.util.Comparator;
import java.util.Map;

class NumericMapComparator implements Comparator<Map<String, String>> {

    private final String sortKey;
    final FlightsResultActivity activity;
    
    public NumericMapComparator(FlightsResultActivity activity, String sortKey) {
        this.activity = activity;
        this.sortKey = sortKey;
    }

    /**
     * For example, "abc" against "250" compares 1000000.0 with 250.0 and returns 1, so unparsable
     * values sort after all smaller ones; equal values return 0.
     */
    public int compareValues(Map<String, String> map1, Map<String, String> map2) {
        Double val1= 0.0;
        String val1S, val2S;
        val1S = map1.get(sortKey);
        
        if (val1S!=null && !val1S.equals(""))
    		try {
				val1S = val1S.replace(",", ".");
				val1 = Double.parseDouble(val1S);
			} catch (NumberFormatException e) {
				Log.d("FlightsResultActivity", "NumberFormatException MapComparator1= "+val1S);
				val1 = 1000000.0;
			}
        
        Double val2 = 0.0;
        val2S = map2.get(sortKey);
        
        if (val2S!=null && !val2S.equals(""))
        	try {
        		val2S = val2S.replace(",", ".");
        		val2 = Double.parseDouble(val2S);
        	} catch (NumberFormatException e) {
        		Log.d("FlightsResultActivity", "NumberFormatException MapComparator2= "+val2S);
        		val2 = 1000000.0;
        	}

        if (val1 > val2)
            return 1;
        else if (val1 < val2)
            return -1;
        else 
            return 0;    
    }

	@Override
	public int compare(Map<String, String> object1, Map<String, String> object2) {
	     return compareValues(object1, object2);
	}
}
