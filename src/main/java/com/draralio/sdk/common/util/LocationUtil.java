/*
 * Collects cell and location data behind a runtime check that both coarse and fine location
 * permissions are granted. getCellInfo reads the serving cell and its neighbours from
 * TelephonyManager into one shared static list, then registers a listener that keeps the serving
 * cell's signal, LAC and CID current. getLocationInfo picks the most accurate last known fix among
 * the enabled providers and reverse-geocodes it. It caches the result for getLastLocation. All
 * state is static, so every caller shares one cell list and one cached location.
 */
package com.draralio.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.draralio.sdk.common.entity.CellInfo;
import com.draralio.sdk.common.entity.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Des：获取基站信息
 */
public class LocationUtil {
    /**
     * Shared result for every caller. The first entry is always nowCell, followed by the
     * neighbouring cells. Once loaded, the list is never rebuilt; only nowCell's fields change
     * later, through the listener below.
     */
    private static ArrayList<CellInfo> infos = new ArrayList<>();
    /**
     * Serving cell. copies made by uncached hold this same object, so listener updates reach lists
     * already returned.
     */
    private static CellInfo nowCell = new CellInfo();

    /**
     * nowCell is added before the permission checks. When a permission is missing or loading fails,
     * the caller gets a copy and the shared list is emptied, so a later call loads again.
     */
    public static ArrayList<CellInfo> getCellInfo(Context context) {
        try {
            // Any non-empty list counts as loaded. That includes one holding only nowCell after a
            // null TelephonyManager or an empty operator string, so those two cases are never
            // retried.
            if (infos.size() > 0) return infos; //已加载过则直接返回

            infos.clear();
            infos.add(nowCell);//保证第一个Item为驻网基站

            Context application = context.getApplicationContext();
            if (!PermissionUtil.checkPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return uncached();
            }
            if (!PermissionUtil.checkPermission(application, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return uncached();
            }

            TelephonyManager mTelephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager == null) {
                return infos;
            }
            String operator = mTelephonyManager.getNetworkOperator();
            // The operator string is MCC then MNC, e.g. "46000" gives mcc 460 and mnc 0. A string
            // shorter than three characters or with non-digits throws, and the catch below logs
            // it and leaves the list uncached, so a later call loads again.
            if (operator.isEmpty()) {
                return infos;
            } else {
                int mcc = Integer.parseInt(operator.substring(0, 3)); //MCC
                int mnc = Integer.parseInt(operator.substring(3));//MNC
                nowCell.setMcc(mcc);  //移动国家码
                nowCell.setMnc(mnc);  //移动网络码

                //获取当前 LAC 和 CID
                CellLocation cellLocation = mTelephonyManager.getCellLocation();
                // CDMA network ID and base station ID are stored in the lac and cid fields. Any
                // other CellLocation type, or null, leaves nowCell's earlier values unchanged.
                if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                    nowCell.setLac(location.getNetworkId());//位置区域码
                    nowCell.setCid(location.getBaseStationId());  //基站标识
                } else if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation location = (GsmCellLocation) cellLocation;
                    nowCell.setLac(location.getLac()); //位置区域码
                    nowCell.setCid(location.getCid()); //基站标识
                }

                //获取邻区基站信息
                List<NeighboringCellInfo> neighbors = mTelephonyManager.getNeighboringCellInfo();
                if (neighbors != null && !neighbors.isEmpty()) {
                    for (NeighboringCellInfo neighbor : neighbors) {
                        // Neighbours get only lac, cid and signal, never mcc or mnc. getRssi is in
                        // ASU and becomes dBm as 2 × ASU − 113, so 20 gives −73.
                        CellInfo cell = new CellInfo();
                        cell.setLac(neighbor.getLac()); //位置区域码
                        cell.setCid(neighbor.getCid()); //基站标识
                        //获取邻区基站信号强度
                        cell.setBsss(neighbor.getRssi() * 2 - 113);
                        infos.add(cell);
                    }
                }

                // Reached only on a full load. The list is then cached, so later calls return at
                // the top and no second listener is registered.
                mTelephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // The serving cell's signal uses the GSM reading with the same ASU-to-dBm
                        // conversion as the neighbours.
                        super.onSignalStrengthsChanged(signalStrength);
                        //获取当前基站信号强度
                        nowCell.setBsss(signalStrength.getGsmSignalStrength() * 2 - 113);
                    }

                    // Repeats the initial LAC/CID read so index 0 follows cell changes.
                    @Override
                    public void onCellLocationChanged(CellLocation location) {
                        if (location instanceof CdmaCellLocation) {
                            //获取当前 LAC 和 CID
                            nowCell.setLac(((CdmaCellLocation) location).getNetworkId());//位置区域码
                            nowCell.setCid(((CdmaCellLocation) location).getBaseStationId()); //基站标识
                        } else if (location instanceof GsmCellLocation) {
                            nowCell.setLac(((GsmCellLocation) location).getLac()); //位置区域码
                            nowCell.setCid(((GsmCellLocation) location).getCid()); //基站标识
                        }
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return uncached();
        }
        return infos;
    }

    private static ArrayList<CellInfo> uncached() {
        // Copies before clearing, so the caller keeps the entries while infos becomes empty and
        // the next call reloads. With coarse permission missing, the caller gets [nowCell] and
        // infos ends as [].
        ArrayList<CellInfo> result = new ArrayList<>(infos);
        infos.clear();
        return result;
    }

    private static LocationInfo lastLocation = null;

    /**
     * A cached result is returned without rechecking permissions. Until a fix has been found,
     * every call queries the providers again.
     */
    public static LocationInfo getLastLocation(Context context) {
        return lastLocation != null ? lastLocation : getLocationInfo(context);
    }

    /**
     * The lint warning is suppressed because both permissions are checked at runtime before any
     * LocationManager call.
     */
    @SuppressLint("MissingPermission")
    public static LocationInfo getLocationInfo(Context context) {
        LocationInfo locationInfo = new LocationInfo();
        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return locationInfo;
        }
        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return locationInfo;
        }

        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked. getLastKnownLocation returns a stored fix and requests
        // no new one.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        if (providers != null && !providers.isEmpty()) {
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // A smaller accuracy value is a smaller error radius, so a 5 m fix beats a 30
                    // m one. On a tie the earlier provider wins.
                    if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = location;
                    }
                }
            }
        }

        if (bestLocation != null) {
            locationInfo.setAccuracy(bestLocation.getAccuracy());
            locationInfo.getLocation().setLat(bestLocation.getLatitude());
            locationInfo.getLocation().setLng(bestLocation.getLongitude());

            Geocoder geocoder = new Geocoder(context);
            List<Address> mAddresses;
            try {
                // Asks for at most one address. On IOException the coordinates and accuracy stay
                // set, and country and city stay unset.
                mAddresses = geocoder.getFromLocation(bestLocation.getLatitude(), bestLocation.getLongitude(),1);
                if (mAddresses != null && !mAddresses.isEmpty()) {
                    Address address = mAddresses.get(0);
                    if (address.getCountryName() != null) {
                        locationInfo.setCountry(address.getCountryCode());
                    }
                    locationInfo.setCity(address.getLocality());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cached even when geocoding failed, so getLastLocation may return coordinates only.
            lastLocation = locationInfo;
        }
        return locationInfo;
    }
}
