package com.weldaza.fma.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;

/**
 * The tutorial shown once on the landing screen; its button marks it as viewed and closes it.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        findViewById(R.id.tutorial_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Application) getApplication()).setTutorialViewed();
                finish();
            }
        });
    }
}
