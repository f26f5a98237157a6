/*
 * Keeps a static map from event name to observers; an observer is added under one name, removed
 * from every name, and post calls the event's observers synchronously.
 */
package com.lanvotec.notification;

import com.lanvotec.event.KTBaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers posted events, on the poster's thread, to the observers of their names. */
public class KTNotificationCenter {
    public interface Observer {
        void onEvent(KTBaseEvent event);
    }

    private static final Map<String, List<Observer>> observers = new ConcurrentHashMap<String, List<Observer>>();

    public static void addObserver(String name, Observer observer) {
        // putIfAbsent keeps an existing list; adding the same observer twice makes it called
        // twice.
        observers.putIfAbsent(name, new CopyOnWriteArrayList<Observer>());
        observers.get(name).add(observer);
    }

    public static void removeObserver(Observer observer) {
        for (List<Observer> named : observers.values()) {
            named.remove(observer);
        }
    }

    public static void post(KTBaseEvent event) {
        List<Observer> named = observers.get(event.name);
        if (named != null) {
            // Iterating a copy lets observers add or remove observers during delivery.
            for (Observer observer : new ArrayList<Observer>(named)) {
                observer.onEvent(event);
            }
        }
    }
}
