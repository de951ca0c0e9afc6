/*
 * getInstance ignores its context, which Firebase Analytics uses to start itself.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (an outside service that cannot be reached): keeps the screens
 * it is told about in memory and sends nothing.
 */
public final class FirebaseAnalytics
{
    private static FirebaseAnalytics instance;
    private final List<String> screens = new ArrayList<>();

    private FirebaseAnalytics()
    {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
    {
        synchronized (screens)
        {
            screens.add(screenName);
        }
    }
}
