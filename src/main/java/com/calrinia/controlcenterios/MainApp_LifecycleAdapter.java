package com.calrinia.controlcenterios;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import y0.f_2;
import y0.i_2;

public class MainApp_LifecycleAdapter implements GeneratedAdapter {
    final MainApp app;

    MainApp_LifecycleAdapter(MainApp app) {
        this.app = app;
    }

    /**
     * onAny calls are ignored. Only ON_START reaches onMoveToForeground, and when a logger is
     * given it must accept the method name first.
     */
    @Override
    public void a(f_2 owner, Lifecycle.Event event, boolean onAny, i_2 logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.a("onMoveToForeground", 1)) {
                app.onMoveToForeground();
            }
        }
    }
}
