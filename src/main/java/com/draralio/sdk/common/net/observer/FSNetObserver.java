/*
 * A base observer that casts each update argument to NetAction and hands it to the subclass's
 * notify; NetAction carries three flags that are compared by value.
 */
package com.draralio.sdk.common.net.observer;

import java.util.Observable;
import java.util.Observer;

/**
 * Desc: 网络观察者
 */

public abstract class FSNetObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // Expects the observable to send a NetAction; any other argument type throws
        // ClassCastException here.
        NetAction action = (NetAction) arg;
        notify(action);
    }

    public abstract void notify(NetAction action);


    /**
     * 网络行为
     */
    public static class NetAction {
        /**
         * As FSNetMonitor builds them, isWifi and stopUsing are both true for Wi-Fi and both false
         * otherwise.
         */
        private boolean isAvailable = false;
        private boolean isWifi = false;
        private boolean stopUsing = true;

        public NetAction(boolean isAvailable, boolean isWifi, boolean stopUsing) {
            this.isAvailable = isAvailable;
            this.isWifi = isWifi;
            this.stopUsing = stopUsing;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public boolean isWifi() {
            return isWifi;
        }

        public boolean isStopUsing() {
            return stopUsing;
        }


        /**
         * Equality over all three flags is what lets FSNetMonitor recognise an unchanged state and
         * skip the notification.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NetAction netAction = (NetAction) o;

            return isAvailable == netAction.isAvailable && isWifi == netAction.isWifi
                    && stopUsing == netAction.stopUsing;

        }

    }

}
