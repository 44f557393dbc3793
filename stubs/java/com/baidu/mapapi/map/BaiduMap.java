/* Stand-in for the Baidu map: it keeps the overlays put on it. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
