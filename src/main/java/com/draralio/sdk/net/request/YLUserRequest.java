/*
 * Singleton that maps each user and social action to a Path under the common base URL and forwards
 * the caller's parameters and subscriber to the inherited request method. Most methods pass the
 * caller's map through unchanged; checktoken, getLikeVideo and getFollowCps build the map
 * themselves, turning numeric arguments into strings.
 */
package com.draralio.sdk.net.request;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpFannsEntity;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.FollowCpListEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.user.TokenValidWrapper;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.HashMap;
import java.util.Map;

public class YLUserRequest extends Request {

    /**
     * Volatile so the double-checked locking in instance() publishes a fully built object.
     */
    private static volatile YLUserRequest request;

    public static YLUserRequest instance() {
        if (request == null){
            synchronized (YLUserRequest.class){
                if (request == null){
                    request = new YLUserRequest();
                }
            }
        }
        return request;
    }

    private YLUserRequest(){

    }

    public void login(Map params, NSubscriber<UserWrapper> nSubscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_LOGIN),params,nSubscriber);
    }

    public void checktoken(String token, NSubscriber<TokenValidWrapper> nSubscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        request(Urls.getCommonUrl(Path.COMMU_USER_CHECK_TOKEN), params, nSubscriber);
    }


    public void likeUgcVideo(Map params, NSubscriber<BaseEntity> nSubscriber){
        request(Urls.getCommonUrl(Path.LIKE_UGC_VIDEO),params,nSubscriber);
    }

    public void checkUgcLike(Map params,NSubscriber<UgcIsLike> nSubscriber){
        request(Urls.getCommonUrl(Path.CHECK_UGC_LIKE),params,nSubscriber);
    }

    /**
     * pg is sent as text, e.g. pg 3 becomes "3"; this path is shared with getUgcLike, which parses
     * the reply as MediaInfo instead of MediaList.
     */
    public void getLikeVideo(int pg, String userID, NSubscriber<MediaList> nSubscriber) {
        Map params = new HashMap();
        params.put("user_hash",userID);
        params.put("pg",pg + "");
        request(Urls.getCommonUrl(Path.GET_UGC_LIKE),params,nSubscriber);
    }

    /**
     * Same endpoint as getLikeVideo, but the caller supplies the parameters and the reply is read
     * as MediaInfo.
     */
    public void getUgcLike(Map params,NSubscriber<MediaInfo> nSubscriber){
        request(Urls.getCommonUrl(Path.GET_UGC_LIKE),params,nSubscriber);
    }


    public void checkFollow(Map params,NSubscriber<CpIsFollowEntity> nSubscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_CHECK_FOLLOW),params,nSubscriber);
    }

    public void followCp(Map params,NSubscriber<BaseEntity> nSubscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_FOLLOW),params,nSubscriber);
    };

    public void getFanns(Map params,NSubscriber<CpFannsEntity> nSubscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_FANNS),params,nSubscriber);
    }

    /**
     * Paging values are sent as strings, e.g. pg 2 and sz 20 become "2" and "20", alongside the
     * user hash.
     */
    public void getFollowCps(String userid,int pg,int sz,NSubscriber<FollowCpListEntity> nSubscriber){
        HashMap<String,String> params = new HashMap<>();
        params.put("user_hash",userid);
        params.put("sz",sz+"");
        params.put("pg",pg+"");
        request(Urls.getCommonUrl(Path.FOLLOW_CP_LIST),params,nSubscriber);
    }
}
