/*
 * Section header model whose variation picks the title and whose spaced flag picks either 16 dp or
 * no top padding; the countdown header reuses titleOf.
 */
package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;
import torvito.util.Utils;

public class OfferHeader
{
	private final int variation;
	private final boolean spaced;

	public OfferHeader(int variation)
	{
		this(variation, true);
	}

	/**
	 * spaced: leaves room above the header.
	 */
	public OfferHeader(int variation, boolean spaced)
	{
		this.variation = variation;
		this.spaced = spaced;
	}

	public int getVariation()
	{
		return variation;
	}

	public void bind(OfferViewHolder.Header header, int position)
	{
		header.title.setText(titleOf(variation));
		// Keeps the other three paddings as they are.
		header.tap.setPadding(header.tap.getPaddingLeft(), spaced ? Utils.dpToPx(16) : 0,
				header.tap.getPaddingRight(), header.tap.getPaddingBottom());
		header.tap.setTag(position);
	}

	/**
	 * Only 1, 7 and 8 have their own titles; any other value, 0 and 3 included, gets the gigs
	 * title.
	 */
	static int titleOf(int variation)
	{
		switch (variation)
		{
			case 1:
				return R.string.offer_header_offers;
			case 7:
				return R.string.offer_header_daily;
			case 8:
				return R.string.offer_header_partners;
			default:
				return R.string.offer_header_gigs;
		}
	}
}
