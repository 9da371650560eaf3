/*
 * User session record holding a token, ids, phone, mhash and a status code. Equality and hashing
 * use only yltoken, so two records with the same token are equal even when their other fields
 * differ. toString prints the token, userId and user_hash but not phone, mhash or status.
 */
package com.draralio.sdk.entity.user;

import com.draralio.sdk.entity.BaseEntity;

import java.util.Objects;

public class UserEntity extends BaseEntity {
    private String yltoken;
    private String userId;
    private String user_hash;
    private String phone;
    /**
     * Defaults to an empty string rather than null.
     */
    private String mhash = "";
    private int status;

    public String getMhash() {
        return mhash;
    }

    public void setMhash(String mhash) {
        this.mhash = mhash;
    }

    public String getYltoken() {
        return yltoken;
    }

    public void setYltoken(String yltoken) {
        this.yltoken = yltoken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Status 0 means valid. A new instance also has status 0, so it reads as valid until another
     * status is set.
     */
    public boolean isValid() {
        return status == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserEntity that = (UserEntity) o;
        // Objects.equals treats two null tokens as equal, so two token-less records are equal.
        return Objects.equals(yltoken, that.yltoken);
    }

    @Override
    public int hashCode() {
        // Hashes only yltoken, which keeps it consistent with equals.
        return Objects.hash(yltoken);
    }

    @Override
    public String toString() {
        return "UserEntity{" +
                "yltoken='" + yltoken + '\'' +
                ", userId='" + userId + '\'' +
                ", user_hash='" + user_hash + '\'' +
                '}';
    }
}
