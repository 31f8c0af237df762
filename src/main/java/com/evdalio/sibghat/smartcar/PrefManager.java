/*
 * Persists app settings as key-value pairs in one private SharedPreferences file through a single
 * shared editor. Each setter puts its value and commits synchronously, ignoring commit's result,
 * so the write is on disk when it returns. Each getter reads the file directly, with a fixed
 * default for unset keys.
 */
package com.evdalio.sibghat.smartcar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefManager {
    Context context;
    SharedPreferences prefs;
    int mode = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;
    private static String LOG_TAG="prefMenager";

    /**
     * Leaves prefs and editor null, so only instances built with a Context can call the other
     * methods.
     */
    public PrefManager()
    {

    }
    public PrefManager(Context context)
    {
        this.context = context;
        prefs = this.context.getSharedPreferences("androidhive-welcome", mode);
        editor=prefs.edit();
    }


    public void setIgnitionTime(float ignitionTime)
    {
        editor.putFloat("ignition_time",ignitionTime);
        editor.commit();
    }

    /**
     * Stored as an int under battery_limit; getBatteryLimit returns 15 when unset.
     */
    public void setBatteryLimit(int batLimit)
    {
        editor.putInt("battery_limit",batLimit);
        editor.commit();
    }

    public void setPairCode(String code)
    {
        editor.putString("pair_code",code);
        editor.commit();
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    /**
     * Reads true until setFirstTimeLaunch stores a value.
     */
    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }


    public void saveAddress()
    {
        // Because the editor is shared, setAddressSaved's commit below writes this address
        // together with the flag; the final commit then has nothing new pending.
        editor.putString("address",AppState.deviceAddress);

        setAddressSaved(true);
        Log.i(LOG_TAG,"setAddress called");
        editor.commit();
    }

    public void savePattern(String patternString)
    {
        editor.putString("pattern_lock",patternString);
        editor.commit();
    }

    public void setAddressSaved(boolean isMacSaved) {
        editor.putBoolean("is_address", isMacSaved);
        editor.commit();
    }

    public void setImmobilizerOn(boolean isSecure) {
        editor.putBoolean("IsSecure", isSecure);
        editor.commit();
    }


    public boolean isAddressSaved()
    {
        // Reads false when nothing has been stored yet.
        return prefs.getBoolean("is_address",false);
    }


    public void setReset(boolean isReset) {
        editor.putBoolean("is_reset", isReset);
        editor.commit();
    }

    public boolean isImmobilizerOn() {
        return prefs.getBoolean("IsSecure", false);
    }


    public int getBatteryLimit()
    {
        return prefs.getInt("battery_limit", 15);
    }

    public void setSettingsChanged(boolean isChanged) {
        editor.putBoolean("is_settings_changed", isChanged);
        editor.commit();
    }

    /**
     * Returns a boxed Float; an unset key yields 1.0f.
     */
    public Float getIgnitionTime()
    {
        return prefs.getFloat("ignition_time", 1);
    }


    public void setPatternVisible(boolean visible) {
        editor.putBoolean("is_visible", visible);
        editor.commit();
    }

    public String getPairCode()
    {
        // The default is read from AppState.defaultPairCode at call time, so changing that static
        // changes what an unset key returns.
        return prefs.getString("pair_code",AppState.defaultPairCode);
    }

    public void setUrdu(boolean val) {
        editor.putBoolean("is_urdu", val);
        editor.commit();
    }

    public boolean isReset()
    {
        return prefs.getBoolean("is_reset",false);
    }

    public boolean isSettingsChanged()
    {
        return prefs.getBoolean("is_settings_changed",false);
    }



    public String getSavedPattern()
    {
        // Returns an empty string when no pattern has been stored.
        return prefs.getString("pattern_lock","");
    }


    public boolean isPatternVisible()
    {
        // Defaults to true, so the pattern is shown until setPatternVisible(false) is stored.
        return prefs.getBoolean("is_visible",true);
    }


    public boolean isUrdu() {
        return prefs.getBoolean("is_urdu", false);
    }
}
