/*
 * Wraps a UserHandle. myUserHandle gives the user this process runs as, and getUser unwraps it for
 * LauncherAppsCompat in this package.
 */
package com.meizu.flyme.compat;

import android.os.Process;
import android.os.UserHandle;

public class UserHandleCompat {
    private final UserHandle user;

    private UserHandleCompat(UserHandle user) {
        this.user = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    UserHandle getUser() {
        return user;
    }
}
