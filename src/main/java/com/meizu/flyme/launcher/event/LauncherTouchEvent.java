package com.meizu.flyme.launcher.event;

/** Posted on the EventBus when a touch on the launcher begins. */
public class LauncherTouchEvent {
}
