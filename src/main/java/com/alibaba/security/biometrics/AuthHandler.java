/*
 * Forms a singly linked chain of handlers for AuthContext requests. process is called on the head:
 * a node whose auth type matches binds and handles the context, and a node that cannot, or that
 * returns false, passes it to its successor. The context's state becomes PROCESSING when a node
 * takes it and PROCESS_END when the walk stops.
 */
package com.alibaba.security.biometrics;

import com.alibaba.security.biometrics.AuthContext.AuthType;

/**
 * 认证处理Handler的链表,
 * {@link #process(AuthContext)}的过程就是一个责任链处理过程
 */
public abstract class AuthHandler {
    protected AuthHandler nextHandler;
    /**
     * 是{@link AuthType#UNKNOWN}，则不处理任何{@link AuthContext}
     */
    protected AuthType authType = AuthType.UNKNOWN;
    protected AuthContext authContext;

    public AuthType getAuthType() {
        return authType;
    }

    /**
     * 往handler链表的tail添加一个{@link AuthHandler}
     *
     * @param handler {@link AuthHandler}
     */
    public void append(AuthHandler handler) {
        // A null argument is ignored. The walk to the tail takes time linear in chain length, and
        // the appended handler keeps its own successors, so a whole sub-chain can be attached at
        // once.
        if (handler != null) {
            AuthHandler head = this;
            while (head.nextHandler != null) {
                head = head.nextHandler;
            }
            head.nextHandler = handler;
        }
    }

    /**
     * 是否能处理{@link AuthContext}
     * 如果类型是{@link AuthType#UNKNOWN}，则返回false
     * 否则判断类型是否与{@link AuthContext}的类型一致
     */
    protected boolean canHandle(AuthContext authContext) {
        // The context must be non-null, since its type is read directly.
        if (getAuthType() != AuthType.UNKNOWN) {
            return (authType == authContext.getAuthType());
        }
        return false;
    }

    public AuthHandler getNext() {
        return nextHandler;
    }

    /**
     * 子类处理{@link AuthContext}
     */
    protected abstract boolean handle(AuthContext authContext);

    public AuthContext getContext() {
        return authContext;
    }

    /**
     * Binds the context to this handler before it handles it.
     */
    protected void prepareAuth(AuthContext authContext) {
        setAuthContext(authContext);
    }

    public AuthContext getAuthContext() {
        return authContext;
    }

    public void setAuthContext(AuthContext authContext) {
        this.authContext = authContext;
    }

    /**
     * 取消自身及后续的handler
     */
    protected void cancel() {
        // Requires every handler from here to the tail to have a bound context, since each marks
        // its own getAuthContext result.
        getAuthContext().setAuthState(AuthContext.AuthState.CANCELED);
        if (getNext() != null) {
            getNext().cancel();
        }
    }

    /**
     * 开始认证流程
     * 如果自身无法处理{@link AuthContext}，继续
     *
     * @param authContext 认证的上下文信息
     * @return true: 已经处理，false: 未处理，但是已经递归到底，认证错误
     */
    public boolean process(AuthContext authContext) {
        // Example: with A (UNKNOWN) then B (BIO_FACE) and a BIO_FACE context, A skips, B handles
        // and returns true, and B sets PROCESS_END. If none succeeds, only the tail sets
        // PROCESS_END and false comes back.
        boolean result = false;
        if (canHandle(authContext)) {
            //正在认证
            authContext.setAuthState(AuthContext.AuthState.PROCESSING);
            setAuthContext(authContext);
            result = handle(authContext);
        }
        if (!result && getNext() != null) {
            result = getNext().process(authContext);
        } else {
            //结束
            authContext.setAuthState(AuthContext.AuthState.PROCESS_END);
        }
        return result;
    }

}
