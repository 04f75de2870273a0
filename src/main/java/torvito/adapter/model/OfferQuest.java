/*
 * Counts down to the quest end time from the profile and shows it in the quest timer view.
 */
package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.model.ProfileResponse;

/**
 * The quest row, counting down to quest_end_time.
 */
public class OfferQuest
{
	private Countdown timer;

	public OfferQuest(ProfileResponse profileResponse)
	{
		update(profileResponse);
	}

	public void update(ProfileResponse profileResponse)
	{
		// Cancels the old timer first, because a new Countdown starts at once and two could tick
		// into the same view.
		cancelTimer();
		timer = new Countdown(profileResponse.profile.quest.quest_end_time, R.string.offer_quest_ends);
	}

	public void bind(OfferViewHolder.Quest quest, int position)
	{
		timer.show(quest.timer);
	}

	public void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
		}
	}
}
