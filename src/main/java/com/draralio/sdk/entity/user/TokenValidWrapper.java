/*
 * Response for a token check. isValid is true only when data is present and its is_valid flag
 * equals 1; any other value, including the default 0, counts as invalid.
 */
package com.draralio.sdk.entity.user;

import com.draralio.sdk.entity.BaseEntity;

public class TokenValidWrapper extends BaseEntity{

    private TokenValid data;

    public TokenValid getData() {
        return data;
    }

    public boolean isValid(){
        return data != null && data.is_valid == 1;
    }

    public void setData(TokenValid data) {
        this.data = data;
    }

    public static class TokenValid{
        private int is_valid;

        public int getIs_valid() {
            return is_valid;
        }

        public void setIs_valid(int is_valid) {
            this.is_valid = is_valid;
        }
    }
}
