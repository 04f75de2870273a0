/*
 * Binds one ad to the tall ad card: it tags the card and its options view with the row position,
 * writes the texts and coin count, and loads the icon.
 */
package torvito.adapter.model;

import android.text.TextUtils;

import com.moolocker.R;
import com.squareup.picasso.Picasso;

import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.model.Ad;

public class OfferAdTall
{
	private final Ad ad;

	public OfferAdTall(Ad ad)
	{
		this.ad = ad;
	}

	public Ad getAd()
	{
		return ad;
	}

	public void bind(OfferViewHolder.AdTall adTall, int position)
	{
		adTall.card.setTag(position);
		adTall.options.setTag(position);
		adTall.title.setText(ad.title);
		adTall.description.setText(ad.description);
		adTall.coin.setText(adTall.coin.getContext().getString(R.string.offer_coin, ad.coin));
		// An empty icon becomes null, so Picasso requests nothing.
		Picasso.with(adTall.icon.getContext()).load(TextUtils.isEmpty(ad.icon) ? null : ad.icon)
				.into(adTall.icon);
	}
}
