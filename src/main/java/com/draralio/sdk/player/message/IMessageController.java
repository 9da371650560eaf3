/*
 * Sends integer-coded player messages, with or without a Serializable payload, and takes the
 * MessageDealer that handles them.
 */
package com.draralio.sdk.player.message;

import java.io.Serializable;

public interface IMessageController {

    void sendMessage(int what);

    void sendMessage(int what, Serializable msg);

    void setDealer(MessageDealer dealer);

}
