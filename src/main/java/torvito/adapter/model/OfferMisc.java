package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.model.ProfileResponse;
import torvito.util.Utils;

/**
 * The daily row: the gem spin (counting down to the next spin), watch a video and moocode.
 */
public class OfferMisc
{
	private long nextSpinTime;
	private Countdown timer;

	public OfferMisc(ProfileResponse profileResponse)
	{
		update(profileResponse);
	}

	public void update(ProfileResponse profileResponse)
	{
		cancelTimer();
		nextSpinTime = profileResponse.profile.next_spin_time;
		timer = new Countdown(nextSpinTime, R.string.offer_spin_in)
		{
			@Override
			public void onFinish()
			{
				if (view != null)
				{
					view.setText(R.string.offer_spin);
				}
			}
		};
	}

	/**
	 * Seconds until the next spin; zero or less when a spin is open.
	 */
	public long getRemainingTime()
	{
		return nextSpinTime - Utils.getCurrentTimestamp();
	}

	public void bind(OfferViewHolder.Misc misc, int position)
	{
		misc.spinView.setTag(position);
		misc.gemRipple.setTag(position);
		misc.watchRipple.setTag(position);
		misc.codeRipple.setTag(position);
		if (getRemainingTime() > 0)
		{
			timer.show(misc.spinView);
		}
		else
		{
			misc.spinView.setText(R.string.offer_spin);
		}
	}

	public void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
		}
	}
}
