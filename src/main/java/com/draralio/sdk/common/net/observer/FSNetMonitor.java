/*
 * Listens for connectivity-change broadcasts and turns each one into a NetAction that is pushed to
 * registered FSNetObserver instances through an FSNetObservable. init must run first: it creates
 * the observable and registers this receiver, and until then addObserver and delObserver do
 * nothing. Each broadcast reads the active network, classifies it, and notifies only when the
 * result differs from the last one sent. destory clears the observers and unregisters from the
 * context that init saved.
 */
package com.draralio.sdk.common.net.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;

/**
 * Desc: 网络监听
 */

public class FSNetMonitor extends BroadcastReceiver {

    private static final String TAG = "NetMonitor";

    private static FSNetMonitor instance = null;

    private FSNetObservable observable = null;

    /**
     * The last state delivered; it is null until the first broadcast, and equals returns false for
     * null, so the first classification is always sent.
     */
    private FSNetObserver.NetAction lastNetAction;

    private Context registeredContext = null;

    public static FSNetMonitor getInstance() {
        if (instance == null) {
            instance = new FSNetMonitor();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // 1.新建一个observable对象
        observable = new FSNetObservable(context);
        // 2.新建广播的意图来接收网络状态的改变
        IntentFilter filter = new IntentFilter();
        // a.指定BroadcastReceiver监听的Action
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 3.注册广播
        context.registerReceiver(this, filter);
        // Kept so destory unregisters from the same context that registered the receiver, and
        // cleared there so it unregisters only once.
        registeredContext = context;

    }

    /**
     * 添加观察者
     *
     * @param observer 观察者对象
     */
    public void addObserver(FSNetObserver observer) {
        if (observable != null && observer != null) {
            observable.addObserver(observer);
        }
    }

    /**
     * 删除观察者
     *
     * @param observer 观察者对象
     */
    public void delObserver(FSNetObserver observer) {
        if (observable != null && observer != null) {
            observable.deleteObserver(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyNetState(context);
    }

    private void notifyNetState(Context context) {

        try {
            NetworkInfo ni = FSDevice.Network.getCurrentActiveNetwork(context);

            FSNetObserver.NetAction newAction;

            // No active network and an unavailable network both map to all false, Wi-Fi maps to
            // all true, and any other available type maps to available only; for example, a mobile
            // network gives (true, false, false).
            if (ni != null) {
                if (!ni.isAvailable()) {
                    newAction = new FSNetObserver.NetAction(false, false, false);
                } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    newAction = new FSNetObserver.NetAction(true, true, true);
                } else {
                    newAction = new FSNetObserver.NetAction(true, false, false);
                }
            } else {
                newAction = new FSNetObserver.NetAction(false, false, false);
            }

            // Drops repeated broadcasts for an unchanged state, so two Wi-Fi broadcasts in a row
            // notify observers once.
            if (!newAction.equals(lastNetAction)) {
                lastNetAction = newAction;
                observable.notifyObservers(lastNetAction);
            }
        } catch (Exception e) {
            // Any failure while reading or classifying the network is logged, and lastNetAction is
            // left unchanged.
            FSLogcat.e(TAG, e.getMessage());
        }

    }

    /**
     * This removes observers and unregisters the receiver.
     */
    public void destory() {
        observable.deleteObservers();
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(this);
            registeredContext = null;
        }
    }

}
