package com.weldaza.fma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.views.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsWithTheShippedSettingsAndShowsTheTutorialOnce() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertTrue(ApplicationConstants.BASE_SOAP_SERVER_URI.startsWith("http://localhost"));
        assertEquals("3.1.0", Application.APP_VERSION);

        app.showTutorialScreen();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        app.setTutorialViewed();
        app.showTutorialScreen();
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());
    }
}
