/*
 * Passes process lifecycle events on to MainApp. Only ON_START calls onMoveToForeground, and then
 * only when there is no logger or the logger approves that call; the separate ON_ANY pass does
 * nothing.
 */
package com.calrinia.controlcenterios;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainApp_LifecycleAdapter implements GeneratedAdapter {
    final MainApp app;

    MainApp_LifecycleAdapter(MainApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                app.onMoveToForeground();
            }
        }
    }
}
