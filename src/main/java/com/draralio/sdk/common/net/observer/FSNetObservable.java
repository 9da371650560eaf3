/*
 * An Observable whose addObserver and notifyObservers log exceptions instead of passing them to
 * the caller.
 */
package com.draralio.sdk.common.net.observer;

import android.content.Context;

import com.draralio.sdk.common.util.FSLogcat;

import java.util.Observable;
import java.util.Observer;

/**
 * Desc:网络状态发生改变时需要通知更新
 */

public class FSNetObservable extends Observable {

    private final String TAG = "FSNetObservable";

    private Context context = null;

    public FSNetObservable(Context context) {
        this.context = context;
    }

    @Override
    public void addObserver(Observer o) {
        try {
            super.addObserver(o);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    @Override
    public void notifyObservers(Object arg) {
        try {
            // java.util.Observable delivers nothing unless the changed flag is set, so the flag is
            // set on every call before notifying.
            setChanged();
            super.notifyObservers(arg);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }


}
