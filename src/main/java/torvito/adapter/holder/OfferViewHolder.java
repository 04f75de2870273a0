/*
 * Holds, for one row of the offer list, every sub-view that any offer layout might use, grouped
 * into small part classes that each look their views up by id in the row's view. A layout without
 * a given id leaves that field null, so a part must only be bound for a layout that has it. The
 * offer models fill these parts and set the row position as a tag on the clickable views.
 */
package torvito.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.moolocker.R;

/**
 * One holder for every offer layout: each part looks its views up in the item view, and a view the
 * layout lacks stays null.
 */
public class OfferViewHolder extends RecyclerView.ViewHolder
{
	public final Header header;
	public final CountDown countDown;
	public final Quest quest;
	public final Misc misc;
	public final AdTall adTall;
	public final NativeAd nativeAd;
	public final Partner partner;
	public final Loading loading;
	public final Vip vip;
	public final Gigs gigs;
	public final GigsCategory gigsCategory;

	/**
	 * Builds all parts for every layout; findViewById returns null for ids the layout lacks, and
	 * the casts pass that null through.
	 */
	public OfferViewHolder(View view)
	{
		super(view);
		header = new Header(view);
		countDown = new CountDown(view);
		quest = new Quest(view);
		misc = new Misc(view);
		adTall = new AdTall(view);
		nativeAd = new NativeAd(view);
		partner = new Partner(view);
		loading = new Loading(view);
		vip = new Vip(view);
		gigs = new Gigs(view);
		gigsCategory = new GigsCategory(view);
	}

	public static class Header
	{
		/**
		 * Also carries the row position as its tag and gets its top padding from the header model.
		 */
		public final View tap;
		public final TextView title;

		Header(View view)
		{
			tap = view.findViewById(R.id.tap);
			title = (TextView) view.findViewById(R.id.header_title);
		}
	}

	public static class CountDown
	{
		public final TextView title;
		public final TextView timer;

		CountDown(View view)
		{
			// Uses the same id as Header.title, so in a layout holding that id both parts point at
			// the one view.
			title = (TextView) view.findViewById(R.id.header_title);
			timer = (TextView) view.findViewById(R.id.header_timer);
		}
	}

	public static class Quest
	{
		public final TextView timer;

		Quest(View view)
		{
			timer = (TextView) view.findViewById(R.id.quest_timer);
		}
	}

	public static class Misc
	{
		/**
		 * Holds either the spin countdown or the spin label, depending on the time left.
		 */
		public final TextView spinView;
		public final RippleView gemRipple;
		public final RippleView watchRipple;
		public final RippleView codeRipple;

		Misc(View view)
		{
			spinView = (TextView) view.findViewById(R.id.spin);
			gemRipple = (RippleView) view.findViewById(R.id.gem);
			watchRipple = (RippleView) view.findViewById(R.id.watch);
			codeRipple = (RippleView) view.findViewById(R.id.moocode);
		}
	}

	public static class AdTall
	{
		public final View card;
		public final View options;
		public final ImageView icon;
		public final TextView title;
		public final TextView description;
		public final TextView coin;

		public AdTall(View view)
		{
			// Partner.card looks up the same id, so in a card layout both parts share this view
			// and its tag.
			card = view.findViewById(R.id.card);
			options = view.findViewById(R.id.offer_ad_options);
			icon = (ImageView) view.findViewById(R.id.ad_icon);
			title = (TextView) view.findViewById(R.id.ad_title);
			description = (TextView) view.findViewById(R.id.ad_description);
			coin = (TextView) view.findViewById(R.id.ad_coin);
		}
	}

	public static class NativeAd
	{
		public final View root;
		public final TextView title;
		public final TextView body;

		public NativeAd(View view)
		{
			// The native ad registers this root for interaction when it is bound.
			root = view.findViewById(R.id.native_ad);
			title = (TextView) view.findViewById(R.id.native_ad_title);
			body = (TextView) view.findViewById(R.id.native_ad_body);
		}
	}

	public static class Partner
	{
		public final View card;
		public final ImageView icon;
		public final TextView name;

		public Partner(View view)
		{
			card = view.findViewById(R.id.card);
			icon = (ImageView) view.findViewById(R.id.partner_icon);
			name = (TextView) view.findViewById(R.id.partner_name);
		}
	}

	public static class Loading
	{
		public final TextView message;

		Loading(View view)
		{
			message = (TextView) view.findViewById(R.id.loading_message);
		}
	}

	public static class Vip
	{
		public final View container;
		/**
		 * Filled with the used and maximum VPN clicks, while the timer shows the time left until
		 * midnight.
		 */
		public final TextView clicks;
		public final TextView timer;

		Vip(View view)
		{
			container = view.findViewById(R.id.vip_container);
			clicks = (TextView) view.findViewById(R.id.vip_clicks);
			timer = (TextView) view.findViewById(R.id.vip_timer);
		}
	}

	public static class Gigs
	{
		/**
		 * Looked up as a TextView because the gig model writes its task text straight into it, so
		 * the layout's view must be one.
		 */
		public final TextView container;

		Gigs(View view)
		{
			container = (TextView) view.findViewById(R.id.gig_tasks_container);
		}
	}

	public static class GigsCategory
	{
		public final View container;
		public final TextView name;
		public final TextView count;

		GigsCategory(View view)
		{
			container = view.findViewById(R.id.gig_cat_container);
			name = (TextView) view.findViewById(R.id.gig_cat_name);
			count = (TextView) view.findViewById(R.id.gig_cat_count);
		}
	}
}
