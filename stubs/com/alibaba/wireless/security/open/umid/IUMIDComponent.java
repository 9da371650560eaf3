package com.alibaba.wireless.security.open.umid;

/**
 * Stand-in for the device security component's device-token part (closed SDK).
 */
public interface IUMIDComponent {
    boolean initUMIDSync(int env);

    String getSecurityToken(int env);
}
