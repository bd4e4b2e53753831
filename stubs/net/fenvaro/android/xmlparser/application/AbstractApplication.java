package net.fenvaro.android.xmlparser.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import qc.AppCallbacks;

/**
 * Stand-in for the maker's app framework base (its application class), which can't be had. It keeps
 * the application for getApplication(), takes the app's config registries at start, and, for an app
 * that is a qc.AppCallbacks, reports launch, foreground (an activity started), background (none
 * started) and shutdown.
 */
public abstract class AbstractApplication extends Application {
    private static AbstractApplication application;
    /** The app's config registries, as getConfigRegistries() gave them at start. */
    public ArrayList configRegistries;
    private int startedActivities;

    public static Application getApplication() {
        return application;
    }

    public abstract ArrayList getConfigRegistries();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        configRegistries = getConfigRegistries();
        if (!(this instanceof AppCallbacks)) return;
        AppCallbacks callbacks = (AppCallbacks) this;
        callbacks.onLaunch();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) callbacks.onForeground();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) callbacks.onBackground();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onTerminate() {
        if (this instanceof AppCallbacks) ((AppCallbacks) this).onShutdown();
        super.onTerminate();
    }
}
