package com.meizu.flyme.launcher.event;

/** Posted on the EventBus when the launcher is resumed. */
public class LauncherResumeEvent {
}
