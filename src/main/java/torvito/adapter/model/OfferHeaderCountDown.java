package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;

/**
 * A header that counts down to midnight, when the offers are renewed.
 */
public class OfferHeaderCountDown
{
	private final int variation;
	private final Countdown timer;

	public OfferHeaderCountDown(int variation)
	{
		this.variation = variation;
		timer = new Countdown(Countdown.nextMidnight(), R.string.offer_new_in);
	}

	public void bind(OfferViewHolder.CountDown countDown, int position)
	{
		countDown.title.setText(OfferHeader.titleOf(variation));
		timer.show(countDown.timer);
	}

	public void cancelTimer()
	{
		timer.cancel();
	}
}
