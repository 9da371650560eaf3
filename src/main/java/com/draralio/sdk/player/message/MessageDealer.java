/*
 * Receives player messages by integer code, with an optional Serializable payload.
 */
package com.draralio.sdk.player.message;

import java.io.Serializable;

public interface MessageDealer {

    void deal(int what);

    void deal(int what, Serializable msg);

}
