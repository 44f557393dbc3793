/* Stand-in for the Baidu location SDK's options: kept, only the GPS choice is used. */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
