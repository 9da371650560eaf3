package com.draralio.sdk.ui.ad.ylad.entity;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.LocationUtil;

/**
 * Sizes, touch points and timings for an ad report, read back as strings by numeric position
 * through getValue. The number after each field is a position that returns it.
 */
public class AdReportParams {
    //            request_height	应用	请求广告的位图高。单位 : 像素
    //            request_width	应用	请求广告的位图宽。单位 : 像素
    //            response_height	应用	展示广告的位图高。单位 : 像素
    //            response_width	应用	展示广告的位图宽。单位 : 像素
    //            view_x_down	应用	按下时, 相对 view 的 x 坐标。单位 : 像素
    //            view_y_down	应用	按下时, 相对 view 的 y 坐标。单位 : 像素
    //            view_x_up	应用	抬起时, 相对 view 的 x 坐标。单位 : 像素
    //            view_y_up	应用	抬起时, 相对 view 的 y 坐标。单位 : 像素
    //            screen_x_down	应用	按下时, 相对屏幕左上角的 x 坐标。单位 : 像素
    //            screen_y_down	应用	按下时, 相对屏幕左上角的 y 坐标。单位 : 像素
    //            screen_x_up	应用	抬起时, 相对屏幕左上角的 x 坐标。单位 : 像素
    //            screen_y_up	应用	抬起时, 相对屏幕左上角的 y 坐标。单位 : 像素
    public int reqHeight;// 0
    public int reqWith;// 1
    public int height;// 2
    public int with;// 3
    public float dViewX;// 4
    public float dViewY;// 5
    public float uViewX;// 6
    public float uViewY;// 7
    public float dScreenX;// 8
    public float dScreenY;// 9
    public float uScreenX;// 10
    public float uScreenY;// 11

    public long timeStamp;// 12
    public long downTime;// 13
    public long upTime;// 14
    public long videoTime;//17
    public long beginTimeMill;//18
    public long endTimeMill;//19
    public long currentMill;//22
    public long playType;//24
    public double lat;//25
    public double lon;//26

    /**
     * Positions 4–11 return the coordinates truncated to int, while 27–34 return the same fields
     * as floats. Positions 15, 16, 17, 20, 21 and 23 return seconds by integer division, e.g.
     * downTime 1500 gives "1". An unknown position logs an error and returns an empty string.
     */
    public String getValue(int position) {
        Object value = "";
        switch (position) {
            case 0:
                value = this.reqHeight;
                break;
            case 1:
                value = this.reqWith;
                break;
            case 2:
                value = this.height;
                break;
            case 3:
                value = this.with;
                break;
            case 4:
                value = (int) this.dViewX;
                break;
            case 5:
                value = (int) this.dViewY;
                break;
            case 6:
                value = (int) this.uViewX;
                break;
            case 7:
                value = (int) this.uViewY;
                break;
            case 8:
                value = (int) this.dScreenX;
                break;
            case 9:
                value = (int) this.dScreenY;
                break;
            case 10:
                value = (int) this.uScreenX;
                break;
            case 11:
                value = (int) this.uScreenY;
                break;
            case 12:
                // Positions 12 and 35 overwrite timeStamp with the current time on every read, so
                // two reads can differ.
                this.timeStamp = System.currentTimeMillis();
                value = this.timeStamp;
                break;
            case 13:
                value = this.downTime;
                break;
            case 14:
                value = this.upTime;
                break;
            case 15:
                value = this.downTime / 1000;
                break;
            case 16:
                value = this.upTime / 1000;
                break;
            case 17:
                value = this.videoTime / 1000;
                break;
            case 18:
                value = this.beginTimeMill;
                break;
            case 19:
                value = this.endTimeMill;
                break;
            case 20:
                value = this.beginTimeMill / 1000;
                break;
            case 21:
                value = this.endTimeMill / 1000;
                break;
            case 22:
                value = this.currentMill;
                break;
            case 23:
                value = this.currentMill / 1000;
                break;
            case 24:
                value = this.playType;
                break;
            case 25:
                // lat is refreshed from the last known location on every read; position 26 does
                // the same for lon.
                lat = LocationUtil.getLastLocation(BaseApp.get()).getLocation().getLat();
                value = lat;
                break;
            case 26:
                lon = LocationUtil.getLastLocation(BaseApp.get()).getLocation().getLng();
                value = lon;
                break;
            case 27:
                value = this.dViewX;
                break;
            case 28:
                value = this.dViewY;
                break;
            case 29:
                value = this.uViewX;
                break;
            case 30:
                value = this.uViewY;
                break;
            case 31:
                value = this.dScreenX;
                break;
            case 32:
                value = this.dScreenY;
                break;
            case 33:
                value = this.uScreenX;
                break;
            case 34:
                value = this.uScreenY;
                break;
            case 35:
                this.timeStamp = System.currentTimeMillis();
                value = this.timeStamp / 1000;
                break;
            case 36:
                // Press length in whole seconds, e.g. downTime 2000 and upTime 4500 give "2".
                value = (this.upTime - this.downTime)/1000;
                break;
            default:
                FSLogcat.e("AdReportParams:", "不应该走default！！！");
                break;
        }
        return value.toString();
    }
}
