package cn.sy233;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Feeds StatsTracker from the game's activities: an open and the start of a stay on resume, the
 * stay on pause. The other lifecycle steps are not reported.
 */
public class StatsLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        StatsTracker.reportActivityOpen(activity);
        StatsTracker.markPageStart(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatsTracker.reportPageStay(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
