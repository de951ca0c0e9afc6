/*
 * getInstance always returns the one instance here, while Crashlytics's throws when no default
 * FirebaseApp is set up.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics (an outside crash-report service that cannot be reached):
 * keeps the recorded exceptions in memory and logs them; nothing is sent.
 */
public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Throwable> exceptions = new ArrayList<>();

    private FirebaseCrashlytics()
    {
    }

    public static FirebaseCrashlytics getInstance()
    {
        return INSTANCE;
    }

    public void recordException(Throwable throwable)
    {
        synchronized (exceptions)
        {
            exceptions.add(throwable);
        }
        Log.w("FirebaseCrashlytics", "recorded", throwable);
    }
}
