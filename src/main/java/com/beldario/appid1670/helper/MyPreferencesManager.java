/*
 * Thin wrapper over the app's default SharedPreferences. Loads return fixed defaults when a key is
 * missing: an empty string, 0, false, or null for string sets. Every save writes one key through
 * the instance's single editor and commits it synchronously on the calling thread.
 */
package com.beldario.appid1670.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class MyPreferencesManager {

	SharedPreferences settings;
    SharedPreferences.Editor editor;
	Context context;
    public MyPreferencesManager(Context context){
		this.context = context;
		this.settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = settings.edit();
	}

	//Загрузчики
	public String loadStringPreferences (String name){
		// Reading a key that was stored under another type throws ClassCastException, as with all
		// of these getters.
		return settings.getString(name,"");
	}
	
	public int loadIntPreferences (String name){
		return settings.getInt(name,0);
	}

	public  long loadLongPreferences (String name){
		return settings.getLong(name,0);
	}

	public float loadFloatPreferences (String name){
		return settings.getFloat(name, 0);
	}

	public boolean loadBooleanPreferences (String name){
		return settings.getBoolean(name, false);
	}

    public Set<String> loadStringSet (String name){
        return settings.getStringSet(name,null);
    }

	//Сохранители
	public void saveStringPreferences (String name,String value){
		editor.putString(name,value);
		// commit blocks until the value is written, and its boolean result is ignored, so a failed
		// write is not reported.
		editor.commit();
	}
	
	public void saveIntPreferences (String name,int value){
		editor.putInt(name,value);
		editor.commit();
	}

	public void saveLongPreferences (String name,long value){
		editor.putLong(name,value);
		editor.commit();
	}

	public void saveFloatPreferences (String name,float value){
		editor.putFloat(name,value);
		editor.commit();
	}
	public void saveBooleanPreferences (String name,boolean value){
		editor.putBoolean(name,value);
		editor.commit();
	}

    public void saveStringSet (String name,Set<String> value){
        editor.putStringSet(name,value);
        editor.commit();
    }
}
