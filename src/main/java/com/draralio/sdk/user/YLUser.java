/*
 * Holds the SDK's user session. One shared instance keeps the logged-in user entity, caches it as
 * JSON in preferences and tells registered listeners when login state changes. login first looks
 * for a stored token whose user id matches the one given. If there is one, the server checks it,
 * and a fresh login runs only when that check errors or reports the token invalid. A successful
 * login saves the server's user data with the caller's id and phone and notifies listeners with
 * true; logout clears memory and preferences and notifies with false.
 */
package com.draralio.sdk.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.user.TokenValidWrapper;
import com.draralio.sdk.entity.user.UserEntity;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Description 用户信息类
 */

public class YLUser {
    private final String TAG = YLUser.class.getSimpleName();
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile YLUser mInstance;
    private UserEntity mUserEntity;
    /**
     * Held weakly so that registering does not keep a listener alive; cleared entries are pruned
     * whenever listeners are notified.
     */
    private ArrayList<WeakReference<LoginStateChange>> listeners = new ArrayList<>();

    private YLUser() {
    }

    public static YLUser getInstance() {
        if (mInstance == null) {
            // Locks on the YLInit class monitor; the second null check inside stops two racing
            // threads from each creating an instance.
            synchronized (YLInit.class) {
                if (mInstance == null)
                    mInstance = new YLUser();
            }
        }
        return mInstance;
    }

    public void login(String nickName, String avatar, String phone, String userId) {
        String localToken = getTokenLocal(userId);

        if (!TextUtils.isEmpty(localToken)) {
            // checktoken
            checkToken(localToken, nickName, avatar, phone, userId);
        } else {//login
            loginNow(nickName, avatar, phone, userId);
        }
    }

    /**
     * Returns a token only when the stored JSON parses and its user id equals a non-empty userId,
     * and then also loads that entity into memory. Example: stored id "42" with login id "43"
     * gives "", so a fresh login follows. Parse errors also give "".
     */
    private String getTokenLocal(String userId) {
        String userJson = Preference.instance().getString(Item.PREF_USER);
        if (!TextUtils.isEmpty(userJson)) {
            try {
                UserEntity userEntity = new Gson().fromJson(userJson, UserEntity.class);
                if (!TextUtils.isEmpty(userId) && TextUtils.equals(userId, userEntity.getUserId())) {
                    mUserEntity = userEntity;
                    return userEntity.getYltoken();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void loginNow(final String nickName, final String avatar, final String phone, final String userId) {
        // Checked in order: access key, nickname, user id. The first failure only logs, and no
        // request is sent; avatar and phone may be empty.
        if (TextUtils.isEmpty(FSDevice.Client.getAccessKey())) {
            FSLogcat.e(TAG, "must call init first");
        } else if (TextUtils.isEmpty(nickName)) {
            FSLogcat.e(TAG, "nick name is empty");
        } else if (TextUtils.isEmpty(userId)) {
            FSLogcat.e(TAG, "you must pass userId");
        } else {
            Map<String,String> params = new HashMap<>();
            params.put("nickname",nickName);
            params.put("avatar",avatar);
            params.put("phone",phone);
            params.put("uid",userId);

            YLUserRequest.instance().login(params, new NSubscriber<UserWrapper>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(UserWrapper entity) {
                    super.onNext(entity);
                    // The caller's userId and phone overwrite the server data, so a later
                    // getTokenLocal matches on the id passed to login.
                    mUserEntity = entity.getData();
                    mUserEntity.setUserId(userId);
                    mUserEntity.setPhone(phone);
                    FSLogcat.e(TAG, "login success " + mUserEntity.toString());
                    String userJson = new Gson().toJson(mUserEntity);
                    Preference.instance().putString(Item.PREF_USER, userJson);
                    // Removing through the iterator lets cleared references be dropped while the
                    // list is being walked.
                    ListIterator<WeakReference<LoginStateChange>> it = listeners.listIterator();
                    while (it.hasNext()) {
                        LoginStateChange lis = it.next().get();
                        if (lis != null) {
                            lis.onStateChange(true);
                        } else {
                            it.remove();
                        }
                    }
                }
            });
        }

    }

    public void logout() {
        mUserEntity = null;
        // Stores an empty string rather than removing the key; getTokenLocal skips it through its
        // isEmpty check.
        Preference.instance().putString(Item.PREF_USER, "");
        ListIterator<WeakReference<LoginStateChange>> it = listeners.listIterator();
        while (it.hasNext()) {
            LoginStateChange lis = it.next().get();
            if (lis != null) {
                lis.onStateChange(false);
            } else {
                it.remove();
            }
        }
    }

    private void checkToken(String localToken, final String nickName, final String avatar, final String phone, final String userId) {
        YLUserRequest.instance().checktoken(localToken, new NSubscriber<TokenValidWrapper>() {
            @Override
            public void onError(Throwable e) {
                // A failed check is handled like an invalid token, falling back to a full login.
                loginNow(nickName, avatar, phone, userId);
            }

            @Override
            public void onNext(TokenValidWrapper entity) {
                super.onNext(entity);
                // A valid token keeps the entity already loaded by getTokenLocal; listeners are
                // not notified on this path.
                if (!entity.isValid()) {//重新登录
                    loginNow(nickName, avatar, phone, userId);
                }
            }
        });
    }


    public String getToken() {
        UserEntity userEntity = getUser();
        return userEntity != null ? userEntity.getYltoken() : "";
    }

    /**
     * Logged in means a non-empty token, taken from memory or reloaded from preferences by
     * getUser.
     */
    public boolean isLogin() {
        String token = getToken();
        return !TextUtils.isEmpty(token);
    }
    public boolean isValid(){
        // The && short-circuit means getUser is only dereferenced once isLogin has confirmed that
        // a user exists.
        return isLogin() && getUser().isValid();
    }

    public String getUserHash(){
        UserEntity userEntity = getUser();
        return userEntity!=null?userEntity.getUser_hash():"";
    }

    /**
     * Reloads lazily from preferences only when memory is empty; a parse error leaves the result
     * null.
     */
    public UserEntity getUser() {
        if (mUserEntity == null) {
            String userJson = Preference.instance().getString(Item.PREF_USER);

            try {
                mUserEntity = new Gson().fromJson(userJson, UserEntity.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return mUserEntity;
    }

    public String getUserJson() {
        UserEntity userEntity = getUser();
        return userEntity != null ? new Gson().toJson(userEntity) : "";

    }

    /**
     * Only a weak reference is kept, so the caller must hold its own reference or the listener is
     * silently dropped.
     */
    public void addListener(LoginStateChange loginStateChange) {
        listeners.add(new WeakReference<>(loginStateChange));
    }

    public interface LoginStateChange {
        void onStateChange(boolean isLogin);
    }
}
