// Stand-in for the Unity engine's UnityPlayer (the host game): logs each message and keeps the last ones.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The last messages sent, oldest first, each as "object/method/message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        String entry = obj + "/" + method + "/" + msg;
        Log.i("UnityPlayer", entry);
        messages.add(entry);
        if (messages.size() > 50) {
            messages.remove(0);
        }
    }
}
