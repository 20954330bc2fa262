package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the subclass sets its content in the setContentView() hook, and the
 * action bar shows Up when one of the subclass's parent classes can be reached.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isToolbarEnabled())
        {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The parent stays below this screen on the back stack
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId)
    {
        setTitle(titleResId);
    }

    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics()
    {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics()
    {
        return getClass().getSimpleName();
    }

    protected boolean isParentReachable()
    {
        return false;
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected String[] getParentClassNamesArray()
    {
        return new String[0];
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    public void onDelayedAdLoad()
    {
    }

    /**
     * Tells whether an activity has a parent screen to go up to: a class named in its
     * getParentClassNamesArray() that loads and is not the activity's own class.
     */
    public static class ParentChecker
    {
        public boolean isReachable(AndromoActivity activity, String theme)
        {
            for (String className : activity.getParentClassNamesArray())
            {
                try
                {
                    if (Class.forName(className) != activity.getClass())
                    {
                        return true;
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // Not part of this build
                }
            }
            return false;
        }
    }
}
