/* Stand-in for the Baidu geocoder's forward result: no caller reads it. */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
