package com.lanvotec.notification;

import com.lanvotec.event.KTBaseEvent;

/** An event that the SDK posts, with its sender and what it is about. */
public class KTNotification extends KTBaseEvent {
    /**
     * Both fields may be null, so observers must allow for that.
     */
    public Object sender;
    public Object userInfo;

    public KTNotification(String name) {
        super(name);
    }
}
