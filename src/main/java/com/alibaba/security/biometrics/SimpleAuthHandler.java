/*
 * A chain node that never accepts a context, so process just passes it on, or returns false at the
 * tail.
 */
package com.alibaba.security.biometrics;

public class SimpleAuthHandler extends AuthHandler {

    /**
     * 基本的责任链Handler,永远不处理
     *
     * @return 返回false
     */
    @Override
    protected boolean canHandle(AuthContext authContext) {
        return false;
    }

    @Override
    protected boolean handle(AuthContext authContext) {
        return false;
    }
}
