/*
 * Builds a fixed, horizontally scrollable row list once, at construction, and sends taps on ad and
 * partner cards to an OfferAdapter.Listener. The private constructor takes its rows from one
 * source only, checked in order: a partner bundle, a list of Ad objects, or an array of native
 * ads. It can also add a trailing "more" row. Each public constructor passes exactly one of these
 * sources, and the native-ad one passes no listener, so clicks in that list are ignored.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import torvito.adapter.holder.OfferOverflowScrollViewHolder;
import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferMore;
import torvito.adapter.model.OfferNativeAdTall;
import torvito.adapter.model.OfferPartner;
import torvito.backend.model.Ad;

import com.facebook.ads.NativeAd;
import com.moolocker.R;

import java.util.ArrayList;
import java.util.List;

public class OfferOverflowScrollAdapter extends RecyclerView.Adapter
		implements View.OnClickListener
{
	/**
	 * Filled only in the constructor; no method here adds or removes rows later.
	 */
	private List<Object> items = new ArrayList<>();
	private OfferAdapter.Listener listener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItemViewHolder((OfferOverflowScrollViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createItemViewHolder(parent, viewType);
	}

	private OfferOverflowScrollAdapter(OfferAdapter.Listener listener, List data,
			boolean withMoreItem, Bundle peanutlabAndObrorioBundle, Context appContext,
			NativeAd[] nativeAds)
	{
		// Passed to the trailing OfferMore row: 5 if data held at least one Ad, otherwise 0.
		int adsCount = 0;
		// A non-null bundle takes precedence, so data and nativeAds are ignored when it is given.
		if (peanutlabAndObrorioBundle != null)
		{
			// partner ids: 1 ObroRio, 2 Peanut Labs
			if (peanutlabAndObrorioBundle.getBoolean("obrorio"))
			{
				items.add(new OfferPartner(1));
			}
			// Peanut Labs is always listed when the bundle is present; ObroRio is listed only
			// when its flag is true.
			items.add(new OfferPartner(2));
		}
		else if (data != null)
		{
			for (Object item : data)
			{
				// Elements of data that are not Ad instances are skipped.
				if (item instanceof Ad)
				{
					adsCount = 5;
					items.add(new OfferAdTall((Ad) item));
				}
			}
		}
		else if (nativeAds != null && nativeAds.length > 0)
		{
			for (NativeAd nativeAd : nativeAds)
			{
				items.add(new OfferNativeAdTall(appContext, nativeAd));
			}
		}
		// The "more" row always comes last; only the list constructor can request it.
		if (withMoreItem)
		{
			items.add(new OfferMore(adsCount));
		}
		this.listener = listener;
	}

	public OfferOverflowScrollAdapter(Context appContext, NativeAd[] nativeAds)
	{
		this(null, null, false, null, appContext, nativeAds);
	}

	public OfferOverflowScrollAdapter(OfferAdapter.Listener listener,
			Bundle peanutlabAndObrorioBundle)
	{
		this(listener, null, false, peanutlabAndObrorioBundle, null, null);
	}

	public OfferOverflowScrollAdapter(OfferAdapter.Listener listener, List data,
			boolean withMoreItem)
	{
		this(listener, data, withMoreItem, null, null, null);
	}

	/**
	 * viewType numbers must match getItemViewType; the holder's sub-fields are non-null only for
	 * views the inflated layout contains.
	 */
	public OfferOverflowScrollViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		int viewRes = 0;
		switch (viewType)
		{
			case 1:
				viewRes = R.layout.layout_offer_ad_tall;
				break;
			case 3:
				viewRes = R.layout.layout_offer_partner;
				break;
			case 4:
				viewRes = R.layout.layout_offer_more;
				break;
			case 5:
				viewRes = R.layout.layout_offer_native_ad_tall;
				break;
			default:
				break;
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(viewRes, parent, false);
		OfferOverflowScrollViewHolder viewHolder = new OfferOverflowScrollViewHolder(view);
		if (viewHolder.adTall.card != null)
		{
			viewHolder.adTall.card.setOnClickListener(this);
		}
		if (viewHolder.partner.card != null)
		{
			viewHolder.partner.card.setOnClickListener(this);
		}
		if (viewHolder.more.button != null)
		{
			viewHolder.more.button.setOnClickListener(this);
		}
		return viewHolder;
	}

	public void bindItemViewHolder(OfferOverflowScrollViewHolder holder, int position)
	{
		Object item = getItem(position);
		int viewType = getItemViewType(position);
		switch (viewType)
		{
			case 1:
				((OfferAdTall) item).bind(holder.adTall, position);
				break;
			case 3:
				((OfferPartner) item).bind(holder.partner, position);
				break;
			case 4:
				((OfferMore) item).bind(holder.more, position);
				break;
			case 5:
				((OfferNativeAdTall) item).bind(holder.nativeAdTall, position);
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item = getItem(position);
		if (item instanceof OfferAdTall)
		{
			return 1;
		}
		else if (item instanceof OfferPartner)
		{
			return 3;
		}
		else if (item instanceof OfferMore)
		{
			return 4;
		}
		else if (item instanceof OfferNativeAdTall)
		{
			return 5;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount()
	{
		if (items != null)
		{
			return items.size();
		}
		else
		{
			return 0;
		}
	}

	public Object getItem(int position)
	{
		int size = items.size();
		if (size > 0 && position < size)
		{
			return items.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}
		final Object tag = v.getTag();
		if (tag == null)
		{
			return;
		}
		// The tag must be the row's position as an Integer; only the card id is acted on, so taps
		// on other views, such as the more button, reach the default case.
		Object item = getItem((Integer) tag);
		switch (v.getId())
		{
			case R.id.card:
				if (item instanceof OfferAdTall)
				{
					listener.openAd(((OfferAdTall) item).getAd());
				}
				else if (item instanceof OfferPartner)
				{
					// Unlike OfferAdapter, partner rows here are always opened by id, since this
					// adapter builds them only from ids 1 and 2.
					listener.openPartnerOffer(((OfferPartner) item).getPartnerId());
				}
				break;
			default:
				break;
		}
	}
}
