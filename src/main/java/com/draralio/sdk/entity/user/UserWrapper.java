package com.draralio.sdk.entity.user;

import com.draralio.sdk.entity.BaseEntity;

public class UserWrapper extends BaseEntity {
    private UserEntity data;

    public UserEntity getData() {
        return data;
    }
}
