/*
 * Tags each ScannerMessage with the kind of request or event it carries.
 */
package com.dalronor.sdk.scanner;

enum ScanRequestKind {
	LOGICAL_SCAN_START_REQUESTED, LOGICAL_SCAN_STOP_REQUESTED, PHYSICAL_SCAN_STOP_REQUESTED, EVENT_DETECTED
}
