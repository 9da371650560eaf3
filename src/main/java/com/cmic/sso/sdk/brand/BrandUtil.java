/*
 * Reads Build.BRAND, matches it case-insensitively against two manufacturer names, and maps the
 * resulting Brand to an integer; getBrandCode runs detection then mapping on every call, with no
 * cached state.
 */
package com.cmic.sso.sdk.brand;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * util to obtain Brand code
 */
@SuppressLint("NewApi")
public class BrandUtil {
    public enum Brand {
        UNKNOWN,
        SAMSUNG,
        HUAWEI
    }

    private static Brand detectBrand() {
        String manufacturer = Build.BRAND;
        // Case is ignored, so "SAMSUNG" or "huawei" still match; every other brand becomes
        // UNKNOWN.
        if (manufacturer.equalsIgnoreCase("samsung")) {
            return Brand.SAMSUNG;
        } else if (manufacturer.equalsIgnoreCase("Huawei")) {
            return Brand.HUAWEI;
        } else {
            return Brand.UNKNOWN;
        }
    }

    static int getBrandCode() {
        Brand brand = detectBrand();
        return brandToCode(brand);
    }

    private static int brandToCode(Brand brand) {
        int code = 0;
        // SAMSUNG gives 1, HUAWEI gives 0, and UNKNOWN reaches the default and gives -1.
        switch (brand) {
            case SAMSUNG:
                code = 1;
                break;
            case HUAWEI:
                code = 0;
                break;
            default: {
                code = -1;
            }
        }
        return code;
    }
}
