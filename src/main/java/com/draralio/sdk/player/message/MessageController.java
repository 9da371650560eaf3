/*
 * Passes each sendMessage call straight to the single MessageDealer set through setDealer, on the
 * caller's thread.
 */
package com.draralio.sdk.player.message;

import java.io.Serializable;

public class MessageController implements IMessageController {

    private MessageDealer mDealer;

    @Override
    public void sendMessage(int what) {
        // With no dealer set, or after setDealer(null), messages are dropped without error. A
        // later setDealer replaces the earlier dealer.
        if (mDealer != null) {
            mDealer.deal(what);
        }
    }

    @Override
    public void sendMessage(int what, Serializable msg) {
        if (mDealer != null) {
            mDealer.deal(what, msg);
        }
    }

    @Override
    public void setDealer(MessageDealer dealer) {
        this.mDealer = dealer;
    }
}
