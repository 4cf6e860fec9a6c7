package com.dalsanex.mimecraft.model;

import android.os.Handler;

/**
 * A handler tracked by a list adapter, so its pending callbacks can be removed on rebinding.
 */
public class HandlerItem {
    private Handler handler;

    public Handler getHandler() {
        return handler;
    }
}
