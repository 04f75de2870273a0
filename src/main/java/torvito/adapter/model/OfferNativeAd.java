/*
 * Binds a native ad's advertiser name and body text into the row, then registers the row's root
 * view with the ad so that the ad library handles interaction with it.
 */
package torvito.adapter.model;

import android.content.Context;

import com.facebook.ads.NativeAd;

import torvito.adapter.holder.OfferViewHolder;

public class OfferNativeAd
{
	private final NativeAd nativeAd;

	public OfferNativeAd(Context context, NativeAd nativeAd)
	{
		this.nativeAd = nativeAd;
	}

	public void bind(OfferViewHolder.NativeAd part, int position)
	{
		part.title.setText(nativeAd.getAdvertiserName());
		part.body.setText(nativeAd.getAdBodyText());
		nativeAd.registerViewForInteraction(part.root);
	}
}
