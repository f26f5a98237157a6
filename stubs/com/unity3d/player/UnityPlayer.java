package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (Unity is not rebuilt here). UnitySendMessage prints each message
 * that a plug-in sends to a Unity object and keeps it, so that the example and tests can read it.
 */
public class UnityPlayer {
    /** Each message sent, as "object.method: text", oldest first. */
    public static final List<String> sentMessages = new ArrayList<String>();

    /**
     * Only prints and keeps the message, while Unity delivers it to the object.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + ": " + text;
        System.out.println("UnitySendMessage " + message);
        sentMessages.add(message);
    }
}
