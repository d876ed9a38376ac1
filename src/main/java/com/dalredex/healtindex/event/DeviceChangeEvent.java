/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.dalredex.healtindex.event;

public class DeviceChangeEvent {
}
