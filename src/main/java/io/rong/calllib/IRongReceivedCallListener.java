/*
 * Receives an incoming call session and a separate permission check request for it.
 */
package io.rong.calllib;

public interface IRongReceivedCallListener {

    void onReceivedCall(RongCallSession callSession);

    void onCheckPermission(RongCallSession callSession);

}
