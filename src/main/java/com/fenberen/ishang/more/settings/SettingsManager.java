/*
 * Stores user settings in private SharedPreferences, one entry per Settings constant keyed by its
 * name. setConfig writes the value with a synchronous commit and then calls every listener
 * registered for that constant in a static map. Typed getters read the same file with a caller
 * default, and the one-argument boolean getter uses the constant's own default. The lazily created
 * single instance reads the application context once in its constructor.
 */
package com.fenberen.ishang.more.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenberen.ishang.IShangApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single instance backed by the private preferences file "com.fenberen.ishang.settings". Each
 * setting is stored under its enum name, and listeners are kept per setting in a static map.
 */
public class SettingsManager {
	/**
	 * The application instance, used for every preferences read and write.
	 */
	private Context context;
	private SettingsManager(){
		context=IShangApplication.getInstance();
	}
    private String configName = "com.fenberen.ishang.settings";
	/**
	 * Created on the first call to instance() and reused afterwards.
	 */
	private static SettingsManager instance;
	
	/**
	 * 底层设置支持的数据类型<br>
	 * Integer, String, Boolean, Float
	 * */
	public enum Settings {
		/**
		 * Only continuePlay has a default. The others hold null, which getBooleanConfig(setting)
		 * reads as false.
		 */
		continuePlay(true), notification, randomPlayCring, headImage, backgroundImage, backgroundImageUrl;

		/**
		 * Read only by getBooleanConfig(Settings); Boolean.TRUE.equals turns null or any
		 * non-Boolean into false.
		 */
		private Object defaultValue;

		private Settings() {
		}

		private Settings(Object defaultValue) {
			this.defaultValue = defaultValue;
		}
	}
	
	public interface OnSettingsChangedListener {
		void settingsChanged(Settings settings, SettingsManager instance);
	}
	
	/**
	 * Maps each setting to its listener list. A list is created on the first add for that setting
	 * and is never removed, even when emptied.
	 */
	private static HashMap<Settings, List<OnSettingsChangedListener>> settingsChangedListeners = new HashMap<SettingsManager.Settings, List<OnSettingsChangedListener>>(5);
	
	public static void addSettingsChangedListener(Settings settings, OnSettingsChangedListener listener) {
		List<OnSettingsChangedListener> listeners = settingsChangedListeners.get(settings);
		if (listeners == null) {
			listeners = new ArrayList<SettingsManager.OnSettingsChangedListener>();
			settingsChangedListeners.put(settings, listeners);
		}
		// Duplicate registration is ignored, so a listener runs once per change of that setting.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Registers one listener for several settings. A null array is ignored, and an empty one does
	 * nothing.
	 */
	public static void addSettingsChangedListener(OnSettingsChangedListener listener, Settings ... settings) {
		if (settings != null) {
			for (Settings set : settings) {
				addSettingsChangedListener(set, listener);
			}
		}
	}
	
	public static void removeSettingsChangedListener(OnSettingsChangedListener listener, Settings ... settings) {
		if (settings != null) {
			for (Settings set : settings) {
				List<OnSettingsChangedListener> listeners = settingsChangedListeners.get(set);
				// Settings that never had a listener are skipped.
				if (listeners == null) {
					continue;
				}
				synchronized (listeners) {
					if (listeners.contains(listener)) {
						listeners.remove(listener);
					}
				}
			}
		}
	}
	
	private void notifySettingsChanged(Settings settings) {
		List<OnSettingsChangedListener> listeners = settingsChangedListeners.get(settings);
		if (listeners != null) {
			// Listeners are called in registration order, on the thread that called setConfig.
			for (OnSettingsChangedListener listener : listeners) {
				listener.settingsChanged(settings, this);
			}
		}
	}
	
	public static SettingsManager instance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}
	
	/**
	 * The write is committed before notifying, so a listener that reads the setting sees the new
	 * value.
	 */
	public void setConfig(Settings settings, Object value) {
		setConfigValue(settings.name(), value);
		notifySettingsChanged(settings);
	}

    public boolean getBooleanConfig(Settings settings, boolean defaultValue) {
    	SharedPreferences shareData = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
       	// The passed default applies to this call only and is not stored on the enum constant.
		return shareData.getBoolean(settings.name(), defaultValue);
    }
    
    public boolean getBooleanConfig(Settings settings) {
		// Example: continuePlay gives Boolean.TRUE.equals(true), so the default is true;
		// notification has a null default, so the result is false.
		return getBooleanConfig(settings, Boolean.TRUE.equals(settings.defaultValue));
    }

    public int getIntConfig(Settings settings, int defaultValue) {
       	SharedPreferences shareData = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return shareData.getInt(settings.name(), defaultValue);
    }

    public String getStringConfig(Settings settings, String defaultValue) {
       	SharedPreferences shareData = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		return shareData.getString(settings.name(), defaultValue);
    }

	private void setConfigValue(String configKey, Object configValue) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();

        // Only Integer, String, Boolean, Float and Long are written. Any other value, including
        // null, writes nothing, yet commit still runs and setConfig still notifies listeners.
        if (configValue instanceof Integer) {
            sharedata.putInt(configKey, (Integer)configValue);
        } else if (configValue instanceof String) {
        	sharedata.putString(configKey, (String)configValue);
        } else if (configValue instanceof Boolean) {
        	sharedata.putBoolean(configKey, (Boolean)configValue);
        } else if (configValue instanceof Float) {
        	sharedata.putFloat(configKey, (Float)configValue);
        } else if (configValue instanceof Long) {
        	sharedata.putLong(configKey, (Long)configValue);
        }
        try{
        	// commit writes to disk synchronously; its boolean result is ignored, and exceptions
        	// are only printed.
        	sharedata.commit();
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
}
