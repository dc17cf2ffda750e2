// Stand-in for the AMap navigation SDK (not served by any registry): a listener parameter type.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
