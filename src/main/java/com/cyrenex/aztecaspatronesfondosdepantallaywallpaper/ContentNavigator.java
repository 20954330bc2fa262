/*
 * Hands the given intent straight to the activity's startActivity, adding nothing and checking
 * nothing first.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.app.Activity;
import android.content.Intent;

public final class ContentNavigator
{
    public static void launch(Activity activity, Intent intent)
    {
        activity.startActivity(intent);
    }
}
