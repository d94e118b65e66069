// Stand-in for Umeng push's PushAgent (a push service that can't be had here): registers a device token on enable, keeps aliases, holds the message handler.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private String registrationId = "";
    private UmengMessageHandler messageHandler;
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private boolean started;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /** Registers this device: a new token is made and handed to the callback on the main thread. */
    public void enable(final IUmengRegisterCallback callback) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(registrationId);
            }
        });
    }

    public synchronized void setAlias(String alias, String type) {
        aliasesOf(type).add(alias);
    }

    /** Like setAlias, but the alias replaces every other of its type. */
    public synchronized void setExclusiveAlias(String alias, String type) {
        aliasesOf(type).clear();
        aliasesOf(type).add(alias);
    }

    public synchronized void deleteAlias(String alias, String type) {
        aliasesOf(type).remove(alias);
    }

    public synchronized Set<String> aliasesOf(String type) {
        if (!aliases.containsKey(type)) {
            aliases.put(type, new HashSet<String>());
        }
        return aliases.get(type);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }
}
