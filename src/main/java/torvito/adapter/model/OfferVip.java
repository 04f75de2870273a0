package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.model.ProfileResponse;

/**
 * The VIP row shown on a VPN: the VPN clicks used and the time until they are renewed at midnight.
 * All rows share one timer.
 */
public class OfferVip
{
	private static Countdown timer;
	private final ProfileResponse profileResponse;

	public OfferVip(ProfileResponse profileResponse)
	{
		this.profileResponse = profileResponse;
	}

	public void bind(OfferViewHolder.Vip vip, int position)
	{
		vip.container.setTag(position);
		vip.clicks.setText(vip.clicks.getContext().getString(R.string.offer_vip_clicks,
				profileResponse.profile.current_vpn_click, profileResponse.profile.max_vpn_click));
		if (timer == null)
		{
			timer = new Countdown(Countdown.nextMidnight(), R.string.offer_vip_renewed_in);
		}
		timer.show(vip.timer);
	}

	public static void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
}
