/*
 * Empty class in the connector package; it declares no members.
 */
package com.yunos.tv.remoteassistant.daemon.connector;

public class Constants {
}
