// Stands in for the hpplay cast SDK's per-protocol browse info (only named by MirrorService).
package com.hpplay.sdk.source.browse.data;

public class DeviceInfo {
}
