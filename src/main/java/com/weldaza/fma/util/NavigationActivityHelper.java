package com.weldaza.fma.util;

import android.content.Context;
import android.content.Intent;

import com.weldaza.fma.views.TutorialActivity;

/**
 * One place that knows how to start each activity of the app and how to create each screen with
 * the arguments it reads.
 */
public class NavigationActivityHelper {

    /**
     * Starts the tutorial; the context may be the Application, so the activity gets a new task.
     */
    public static void startTutorialActivity(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
