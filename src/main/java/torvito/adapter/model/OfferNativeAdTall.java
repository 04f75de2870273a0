package torvito.adapter.model;

import android.content.Context;

import com.facebook.ads.NativeAd;

/**
 * A native ad card of the horizontal list.
 */
public class OfferNativeAdTall extends OfferNativeAd
{
	public OfferNativeAdTall(Context context, NativeAd nativeAd)
	{
		super(context, nativeAd);
	}
}
