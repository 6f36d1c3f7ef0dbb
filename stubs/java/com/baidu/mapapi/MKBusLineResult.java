/*
 * Stand-in for the Baidu map SDK's MKBusLineResult, written for this project: the type of a bus
 * line answer. MKSearch makes no bus line search, so it stays empty.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
