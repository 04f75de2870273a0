/*
 * Row model for a partner card. A fixed partner id of 1 to 3 shows its name from resources, and
 * any other id shows the affiliate's name and icon. bind tags the card with the row position.
 */
package torvito.adapter.model;

import android.text.TextUtils;

import com.moolocker.R;
import com.squareup.picasso.Picasso;

import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.model.Affiliate;

/**
 * A partner offer wall (1 ObroRio, 2 Peanut Labs, 3 AdscendMedia) or, with partner id 0, an
 * affiliate.
 */
public class OfferPartner
{
	private final int partnerId;
	private final Affiliate affiliate;

	public OfferPartner(int partnerId)
	{
		this.partnerId = partnerId;
		this.affiliate = null;
	}

	public OfferPartner(Affiliate affiliate)
	{
		this.partnerId = 0;
		this.affiliate = affiliate;
	}

	public int getPartnerId()
	{
		return partnerId;
	}

	public Affiliate getAffiliate()
	{
		return affiliate;
	}

	public void bind(OfferViewHolder.Partner partner, int position)
	{
		partner.card.setTag(position);
		String icon = null;
		// Ids 1 to 3 leave icon null, so Picasso loads nothing; every other id reads affiliate, so
		// the int constructor needs an id of 1 to 3.
		switch (partnerId)
		{
			case 1:
				partner.name.setText(R.string.partner_obrorio);
				break;
			case 2:
				partner.name.setText(R.string.partner_peanutlabs);
				break;
			case 3:
				partner.name.setText(R.string.partner_adscendmedia);
				break;
			default:
				partner.name.setText(affiliate.name);
				icon = TextUtils.isEmpty(affiliate.icon) ? null : affiliate.icon;
				break;
		}
		Picasso.with(partner.icon.getContext()).load(icon).into(partner.icon);
	}
}
