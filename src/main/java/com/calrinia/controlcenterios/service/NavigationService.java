/*
 * Accessibility service that ignores events and interrupts; it only publishes itself in a static
 * field once the system connects it.
 */
package com.calrinia.controlcenterios.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class NavigationService extends AccessibilityService {

    /**
     * Null until the service connects.
     */
    public static NavigationService instance;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }
}
