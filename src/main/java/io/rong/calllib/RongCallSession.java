package io.rong.calllib;

/**
 * One call, as the calling library's listeners receive it.
 */
public class RongCallSession {
}
