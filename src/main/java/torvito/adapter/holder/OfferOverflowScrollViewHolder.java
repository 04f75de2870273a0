package torvito.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.moolocker.R;

/**
 * Holder for the horizontal offer list; the ad, partner and native ad parts are those of the offer
 * list, and a view the layout lacks stays null.
 */
public class OfferOverflowScrollViewHolder extends RecyclerView.ViewHolder
{
	public final OfferViewHolder.AdTall adTall;
	public final OfferViewHolder.Partner partner;
	public final OfferViewHolder.NativeAd nativeAdTall;
	public final More more;

	public OfferOverflowScrollViewHolder(View view)
	{
		super(view);
		adTall = new OfferViewHolder.AdTall(view);
		partner = new OfferViewHolder.Partner(view);
		nativeAdTall = new OfferViewHolder.NativeAd(view);
		more = new More(view);
	}

	public static class More
	{
		public final TextView button;

		More(View view)
		{
			button = (TextView) view.findViewById(R.id.more);
		}
	}
}
