package com.meizu.flyme.launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * The HOME activity.
 */
public class Launcher extends Activity {
    private Workspace workspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication.launcher = this;
        LauncherApplication.activeLauncher = this;
        setContentView(R.layout.launcher);
        workspace = findViewById(R.id.workspace);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LauncherApplication.activeLauncher == this) {
            LauncherApplication.activeLauncher = null;
        }
        if (LauncherApplication.launcher == this) {
            LauncherApplication.launcher = null;
        }
    }
}
