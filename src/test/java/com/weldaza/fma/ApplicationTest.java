/*
 * Checks through Robolectric that showTutorialScreen starts TutorialActivity while the tutorial is
 * unviewed and starts nothing once setTutorialViewed is called. getNextStartedActivity takes each
 * recorded intent off the queue, so the second check sees only starts made after the first was
 * read.
 */
package com.weldaza.fma;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.weldaza.fma.views.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void showsTheTutorialOnce() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.showTutorialScreen();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        // Marking the tutorial as viewed must be enough for the same app instance to stop starting
        // it.
        app.setTutorialViewed();
        app.showTutorialScreen();
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
    }
}
