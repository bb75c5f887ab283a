package com.calrinia.controlcenterios.receiver;

import android.service.notification.NotificationListenerService;

/**
 * Empty listener: its granted notification access lets the app read the active media sessions.
 */
public class NotificationListener extends NotificationListenerService {
}
