// Stand-in for the NetEase NERTC SDK type com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo (no fields are used).
package com.netease.lava.nertc.sdk;

public class NERtcUserLeaveExtraInfo {}
