/*
 * Loads the video channel list when created and drives the view from the result: a non-empty list
 * dismisses the loading view and fills the pager, an empty or null list shows the no-data state,
 * and onError shows the no-network state. Coded errors and empty results are also reported as
 * failed API_STATE events carrying the channel-list path and a timestamp. The other lifecycle
 * hooks do nothing, so the list is not reloaded on resume.
 */
package com.draralio.sdk.ui.category;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.report.ApiBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

public class CategoryPresenter implements CategoryContract.Presenter{

    private CategoryContract.View mView;

    public CategoryPresenter(CategoryContract.View view) {
        mView = view;
    }

    @Override
    public void onCreate() {
        // Loading starts as soon as the presenter is created.
        loadCategory();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loadCategory() {
        YLFeedRequest.instance().getChannels(new NSubscriber<ChannelList>() {
            @Override
            public void onError(Throwable e) {
                // Shows the no-network state without sending a report.
                mView.showError(LoadingView.Type.NONET);
            }

            @Override
            public void error(int errorCode, String errorMsg) {
                super.error(errorCode, errorMsg);

                // Reports the failure with the code as text, so 500 becomes "500"; the view is not
                // changed here.
                ApiBody api = new ApiBody();
                api.setApi(Path.VIDEO_CHANNEL_LIST.getPath());
                api.setHttpcode(errorCode + "");
                api.setStatus("fail");
                api.setTimestamp(System.currentTimeMillis() + "");
                YLReport.instance().report(YLReport.EVENT.API_STATE, api);
            }

            @Override
            public void onNext(ChannelList list) {
                super.onNext(list);
                // Null checks short-circuit, so a null response or null data both take the no-data
                // branch rather than throwing.
                if (list != null && list.getData() != null && list.getData().size() > 0) {
                    // The loading view is dismissed before the pager gets its channels.
                    mView.showError(LoadingView.Type.DISMISS);
                    mView.setViewPager(list.getData());
                } else {
                    FSLogcat.e("YLSDK.Request", "频道数据为空，请确认是否在后台开启频道，或输入正确的accessKey和accessToken");
                    mView.showError(LoadingView.Type.NODATA);

                    ApiBody api =new ApiBody();
                    api.setApi(Path.VIDEO_CHANNEL_LIST.getPath());
                    api.setStatus("fail");
                    api.setTimestamp(System.currentTimeMillis() +"");
                    // Log id and response code are added only when a response object came back; a
                    // null response is reported without them.
                    if(list != null) {
                        api.setLogid(list.getLogid());
                        api.setRespcode(list.getCode());
                    }
                    YLReport.instance().report(YLReport.EVENT.API_STATE,api);

                }
            }
        });
    }
}
