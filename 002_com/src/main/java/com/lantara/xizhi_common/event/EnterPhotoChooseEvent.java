/*
 * Event type with no fields, so it signals something purely through its class.
 */
package com.lantara.xizhi_common.event;

public class EnterPhotoChooseEvent {
}
