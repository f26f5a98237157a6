package com.lanvotec.event;

/** An event with a name, delivered to the observers of that name. */
public class KTBaseEvent {
    public final String name;

    public KTBaseEvent(String name) {
        this.name = name;
    }

    public boolean matches(String eventName) {
        // Case-sensitive. name must not be null, and a null eventName never matches.
        return name.equals(eventName);
    }
}
