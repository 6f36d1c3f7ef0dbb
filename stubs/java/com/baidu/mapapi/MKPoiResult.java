/*
 * Stand-in for the Baidu map SDK's MKPoiResult, written for this project: the type of a place
 * search answer. MKSearch makes no place search, so it stays empty.
 */
package com.baidu.mapapi;

public class MKPoiResult {
}
