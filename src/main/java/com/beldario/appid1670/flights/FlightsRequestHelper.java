/*
 * Builds a signed flight search request and hands it to FlightsSearchTask. sendSearchRequest puts
 * the search parameters into sorted maps and flattens every value in key order. It prefixes the
 * API token, joins the values with ':' and stores the MD5 hex of that string as the signature
 * before converting the map to JSON. The context given at construction resolves the economy label,
 * and the user IP is sent as a parameter.
 */
package com.beldario.appid1670.flights;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.beldario.appid1670.R;

import org.json.simple.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FlightsRequestHelper {
	
	Context context;
	final String logTag = "FlightsHelper";
	String userIp;
	
	public FlightsRequestHelper(Context context, String userIp){
		this.context = context;
		this.userIp = userIp;
	}
	
	/**
	 * Returns the MD5 of s's bytes as 32 lowercase hex digits; BigInteger with signum 1 reads the
	 * digest as a non-negative number.
	 */
	private String md5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();
		}
		digest.update(s.getBytes(), 0, s.length());

		// Hex string, left-padded with zeros to 32 digits
		String hexString = new BigInteger(1, digest.digest()).toString(16);
		while (hexString.length() < 32)
			hexString = "0" + hexString;
		return hexString;
	}
	
	protected void sendSearchRequest(String origin, String destination, String date, String returnDate,
			String mclass, String adults, String children, String infants, ProgressBar progressBar) {
		String signature = "";
		// TreeMaps keep keys sorted, which fixes the order the signature values are read in: host,
		// locale, marker, passengers, segments, trip_class, user_ip.
		Map<String, Object> additionalParams = new TreeMap<String, Object>();
		
		additionalParams.put("marker", "YOUR_PARTNER_MARKER");
		additionalParams.put("host", "flights-app.example");
		additionalParams.put("user_ip", userIp);
		additionalParams.put("locale", Locale.getDefault().getLanguage());
		
		// Any class other than the localized economy label is sent as "C".
		if (mclass.equals(context.getResources().getString(R.string.economy)))
			additionalParams.put("trip_class", "Y");
		else
			additionalParams.put("trip_class", "C");
		
		Map<String, Object> passeng = new TreeMap<String, Object>();
		passeng.put("adults", adults);
		passeng.put("children", children);
		passeng.put("infants", infants);
		
		additionalParams.put("passengers", passeng);
		
		List<Map<String, Object>> segment = new ArrayList<Map<String, Object>>();
		Map<String, Object> segm1 = new TreeMap<String, Object>();
		Map<String, Object> segm2 = new TreeMap<String, Object>();
		
		segm1.put("origin", origin);
		segm1.put("destination", destination);
		segm1.put("date", date);
		segment.add(0, segm1);
		
		// A return date adds a second segment with origin and destination swapped; without it the
		// search is one-way.
		if (returnDate!=null) {
			segm2.put("origin", destination);
			segm2.put("destination", origin);
			segm2.put("date", returnDate);
			segment.add(1, segm2);
		}
		additionalParams.put("segments", segment);
		
		Log.d(logTag, "request= "+additionalParams);
		
		// All parameter values in key order; nested maps are flattened in place
		List<String> arrayForMd5 = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : additionalParams.entrySet()) {
			// Passenger and segment values must be Strings, as the casts require. Within each map
			// they follow sorted key order: adults, children, infants, and date, destination,
			// origin.
			if (entry.getKey().equals("passengers")) {
				for (Map.Entry<String, Object> entryPax : passeng.entrySet()) {
					arrayForMd5.add((String) entryPax.getValue());
				}
			} else if (entry.getKey().equals("segments")) {
				for (int j=0; j<segment.size(); j++){
					for (Map.Entry<String, Object> entrySeg : segment.get(j).entrySet()) {
						arrayForMd5.add((String) entrySeg.getValue());
					}
				}
			} else {
				arrayForMd5.add(entry.getValue().toString());
			}
		}
		
		// Signature source: API token followed by the values, joined with ':'
		for (String s : arrayForMd5) {
			if (signature.equals(""))
				signature = "YOUR_API_TOKEN:"+s;
			else 
				signature = signature+":"+s;
		}
		
		String signatureMd5 = md5(signature);
		
		// Added only after hashing, so the signature is not part of its own source.
		additionalParams.put("signature", signatureMd5);
		
		JSONObject json= new JSONObject();
		json.putAll(additionalParams);
		
		Log.d(logTag, "jsonObject= "+json);
		new FlightsSearchTask(context, logTag, json, progressBar).execute();
	}
}
