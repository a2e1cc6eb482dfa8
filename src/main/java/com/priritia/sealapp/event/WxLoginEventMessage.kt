/*
 * Event message holding a single read-only wxCode string value.
 */
package com.priritia.sealapp.event

class WxLoginEventMessage(val wxCode: String)
