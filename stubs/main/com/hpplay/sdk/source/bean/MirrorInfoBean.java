// Stands in for the hpplay cast SDK's MirrorInfoBean (mirror settings; only named by MirrorService).
package com.hpplay.sdk.source.bean;

public class MirrorInfoBean {
}
