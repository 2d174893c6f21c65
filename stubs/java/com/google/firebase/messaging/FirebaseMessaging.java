package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Cloud Messaging's topics (com.google.firebase.messaging.FirebaseMessaging):
 * subscribing to or leaving a topic succeeds for a valid topic name and fails for any other.
 */
public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /** Needs the default FirebaseApp (throws otherwise). */
    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        return new FirebaseMessaging();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topicTask("subscribe", topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topicTask("unsubscribe", topic);
    }

    private Task<Void> topicTask(String action, String topic) {
        boolean valid = topic != null && TOPIC.matcher(topic).matches();
        System.out.println("[Firebase stand-in] " + action + " topic " + topic + (valid ? " done" : " refused: invalid name"));
        return new Task<>(valid, null);
    }
}
