package com.draralio.sdk;

import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.DomainEntity;

/**
 * Answer of the config host's app-init call: the domains of each API group.
 */
public class InitEntity extends BaseEntity {
    private DomainEntity data;

    public DomainEntity getData() {
        return data;
    }
}
