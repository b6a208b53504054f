package mapper;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

/** Hands a loaded native ad's texts to the mediation SDK. */
public final class AdxNativeAdMapper extends UnifiedNativeAdMapper {
    public final NativeAd nativeAd;

    public AdxNativeAdMapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        setHeadline(nativeAd.getHeadline());
        setBody(nativeAd.getBody());
        setCallToAction(nativeAd.getCallToAction());
    }
}
