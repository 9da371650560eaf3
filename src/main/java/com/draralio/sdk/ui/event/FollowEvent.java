/*
 * Plain holder for one Provider, read and written through its getter and setter.
 */
package com.draralio.sdk.ui.event;

import com.draralio.sdk.entity.Provider;

public class FollowEvent {
    Provider provider;
    public Provider getProvider() {
        return provider;
    }
    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
