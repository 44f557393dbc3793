/*
 * Stand-in for the Baidu geocoder: a reverse lookup hands on to android.location.Geocoder off
 * the main thread and answers on the main thread; the address parts stay empty when it knows none.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import com.baidu.mapapi.SDKInitializer;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
                try {
                    // Addresses come from Android's Geocoder, not from Baidu's online service as
                    // in the SDK.
                    Geocoder geocoder = new Geocoder(SDKInitializer.context(), Locale.CHINA);
                    List<Address> found = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        detail.district = found.get(0).getSubLocality();
                        detail.street = found.get(0).getThoroughfare();
                        detail.streetNumber = found.get(0).getSubThoroughfare();
                    }
                } catch (Exception e) {
                    // Failures still reach the listener, with empty parts; unlike the SDK's
                    // result, this one has no error code.
                    e.printStackTrace();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location, detail));
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
