/*
 * The start (not part of the app): launches the app under Robolectric against the replacement
 * server, prints the screen it reaches and writes a screenshot; the tests drive the app with its
 * static methods too.
 */
package com.weldaza.fma.stubs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientModeTabRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationMBOSettingsSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.views.TutorialActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the manifest's launcher activity through the real Application and follows the app until
 * it waits for the user; the screenshot goes under target/. Run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** How long the app may stay busy (network, main thread) before the wait gives up. */
    private static final long BUSY_TIMEOUT_MS = 30000;

    /** Frames drawn (20 ms apart) for an animation to finish. */
    private static final int ANIMATION_FRAMES = 50;

    /** How long the app must stay quiet to count as done. */
    private static final long QUIET_MS = 300;

    @Test
    public void start() throws IOException {
        StubServer.reset();
        Activity screen = launch();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        File file = screenshot(screen, "start-screen.png");
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Launches the launcher activity and follows the activities the app starts until it waits for
     * the user.
     *
     * @return the activity shown last
     */
    public static Activity launch() {
        return follow(show(launcherIntent()));
    }

    /**
     * @return the intent of the manifest's launcher activity, as the device's launcher sends it
     */
    public static Intent launcherIntent() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setClassName(app, launcher.activityInfo.name);
    }

    /**
     * Lets the app work until it is quiet, then shows each activity it started (the tutorial
     * aside) the same way, and returns the last one.
     */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = nextStartedActivity()) != null) {
            activity = show(next);
        }
        return activity;
    }

    /**
     * Lets the app work until it is quiet and returns the next activity it asked to start, or null.
     * The tutorial (started from the Application on the first run) is skipped.
     */
    public static Intent nextStartedActivity() {
        settle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && TutorialActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Creates, starts and shows the activity of the intent, then lets it work until it is quiet.
     */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (advancing its clock) until the background tasks are done and nothing
     * has happened for a short while.
     */
    public static void settle() {
        Looper looper = Looper.getMainLooper();
        long end = System.currentTimeMillis() + BUSY_TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(looper).isIdle() || isBackgroundBusy();
            shadowOf(looper).idleFor(Duration.ofMillis(20));
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Draws the activity's window frame by frame for a second of the app's clock, as the device
     * draws, so animations that advance while drawing (such as the side menu's) run; then settles.
     */
    public static void settle(Activity shown) {
        View decor = shown.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < ANIMATION_FRAMES; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(frame);
        }
        settle();
    }

    private static boolean isBackgroundBusy() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        }
        return false;
    }

    /**
     * @return the texts shown on the activity's window and, when one is open, on its dialog
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window into target/{name} as a PNG.
     *
     * @return the file written
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        View content = decor.findViewById(com.weldaza.fma.R.id.fragment_content);
        if (content instanceof android.view.ViewGroup) {
            // A replaced fragment's exit animation never ends here; drop it so the shown screen is drawn.
            ((android.view.ViewGroup) content).clearDisappearingChildren();
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Makes the server answer the app's owner (fma.customizations.ownerId) as it answers the
     * seed's owner {@code seedOwner} ("solo": one gym, "off": a disabled user, "empty": no gyms)
     * until the next {@link StubServer#reset()}.
     */
    public static void answerOwnerAs(String seedOwner) {
        synchronized (StubServer.start()) {
            try {
                JSONObject owners = StubServer.start().data.getJSONObject("owners");
                owners.put(ApplicationConstants.OWNER_ID, owners.get(seedOwner));
            } catch (JSONException e) {
                throw new IllegalArgumentException("No owner " + seedOwner + " in the seed", e);
            }
        }
    }

    /**
     * Makes the server send the seed gym's setting {@code key} (a key of the gym info's settings,
     * e.g. "enable_live_edit") with that value until the next {@link StubServer#reset()}.
     */
    public static void setGymSetting(String gymId, String key, Object value) {
        synchronized (StubServer.start()) {
            try {
                StubServer.start().gym(gymId).getJSONObject("settings").put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Cannot set " + key + " of the gym " + gymId, e);
            }
        }
    }

    /**
     * Resets the server and the app's credentials manager (which outlives a test), so no gym or
     * client is chosen.
     *
     * @return the app's credentials manager
     */
    public static CredentialsManager startAfresh() {
        StubServer.reset();
        CredentialsManager cm = ((com.weldaza.fma.Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
        cm.clearGym();
        cm.setClient(null);
        return cm;
    }

    /**
     * Stores the gym with its info, MBO settings and schedule tabs from the server, as choosing
     * it does.
     */
    public static void storeGym(CredentialsManager cm, String gymId) throws Exception {
        cm.setGymId(gymId);
        new AsyncGetGymInfoRequest("test", gymId, cm).syncExecute();
        cm.setMBOSettings(new AsyncGetLocationMBOSettingsSQLRequest("test", cm).syncExecute().getLocationSettings());
        cm.setScheduleTabs(new AsyncGetClientModeTabRequest("test", cm).syncExecute().getMboTabs());
    }

    /**
     * Logs the seed's user in at the server (password: the name and "-pass") and stores the
     * client and its credentials as a login does.
     */
    public static void logIn(CredentialsManager cm, String user) {
        try {
            cm.setClient(new AsyncValidateLoginRequest("test", cm, user, user + "-pass").syncExecute().getClient());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        cm.setClientUsername(user);
        cm.setClientPassword(user + "-pass");
    }

    /**
     * Pulls the view's content down from its top as far as a finger can, as a user asks for a
     * refresh.
     */
    public static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /**
     * @return the message of the alert dialog shown last, which must be open
     */
    public static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Presses the button ({@link android.content.DialogInterface#BUTTON_POSITIVE} and the like) of
     * the alert dialog shown last, then lets the app work until it is quiet.
     */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }
}
