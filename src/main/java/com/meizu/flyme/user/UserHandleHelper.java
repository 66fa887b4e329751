/*
 * Reads the user this process runs as, either as a numeric id through a static call or as a
 * UserHandle through an instance.
 */
package com.meizu.flyme.user;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user this process runs as.
 */
public class UserHandleHelper {
    public static int getCurrentUserId() {
        return Process.myUserHandle().getIdentifier();
    }

    public UserHandle getUserHandle() {
        return Process.myUserHandle();
    }
}
