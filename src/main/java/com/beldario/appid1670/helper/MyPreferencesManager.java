package com.beldario.appid1670.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Wraps the default SharedPreferences with one editor per instance, reused for every save.
 */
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
		// Missing keys read as "", 0, 0f or false, so absence cannot be told apart from a stored
		// empty or zero value.
		String string = settings.getString(name,"");
		return  string;
	}
	
	public int loadIntPreferences (String name){
		int i = settings.getInt(name,0);
		return  i;
	}

	public  long loadLongPreferences (String name){
		long i = settings.getLong(name,0);
		return  i;
	}

	public float loadFloatPreferences (String name){
		float i = settings.getFloat(name, 0);
		return i;
	}

	public boolean loadBooleanPreferences (String name){
		boolean b = settings.getBoolean(name, false);
		return b;
	}

    public Set<String> loadStringSet (String name){
        // Unlike the scalar loaders, a missing set comes back as null.
        Set<String> s = settings.getStringSet(name,null);
        return  s;
    }

	//Сохранители
	public void saveStringPreferences (String name,String value){
		// commit() writes synchronously and blocks the caller until stored. Each save persists on
		// its own.
		editor.putString(name,value);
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
