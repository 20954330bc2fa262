package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppSettings
{
    /** The app's int setting, 0 when it is unset. */
    public static int getConfigValue(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("config_value", 0);
    }
}
