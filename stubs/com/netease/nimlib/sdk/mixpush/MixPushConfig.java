// Stand-in for the NetEase IM SDK (nimlib), which is not served and needs NetEase's cloud: called members only.
package com.netease.nimlib.sdk.mixpush;

/** Vendor push settings; the app writes the String fields by reflection, so they are public fields. */
public class MixPushConfig {
    public String fcmCertificateName, xmAppId, xmAppKey, xmCertificateName, hwAppId, hwCertificateName,
            mzAppId, mzAppKey, mzCertificateName, oppoAppId, oppoAppKey, oppoAppSecret, oppoCertificateName,
            vivoCertificateName, honorCertificateName;
    public boolean autoSelectPushType;
    public boolean manualProvidePushToken;
}
