package com.meizu.flyme.launcher;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The launcher's process-wide worker, for work that is not to run on the caller's thread.
 */
public class LauncherAppState {
    public static final Executor executor = Executors.newSingleThreadExecutor();
}
