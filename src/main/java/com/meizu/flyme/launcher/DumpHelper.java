package com.meizu.flyme.launcher;

import com.meizu.flyme.debug.DebugConfig;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Writes the launcher's state into a dumpsys of the provider, when debugging is on.
 */
public class DumpHelper {
    private final LauncherContext launcherContext;

    DumpHelper(LauncherContext launcherContext) {
        this.launcherContext = launcherContext;
    }

    public boolean isEnabled() {
        return DebugConfig.enabled;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "Launcher model:");
        for (ItemInfo item : launcherContext.getModel().getItems()) {
            writer.println(prefix + "  " + item);
        }
    }
}
