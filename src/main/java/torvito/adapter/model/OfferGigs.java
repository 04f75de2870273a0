/*
 * Keeps a gig id and a task id; bind tags the row with its position and shows the task id through
 * the offer_gig_task string.
 */
package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;

/**
 * A gig task row.
 */
public class OfferGigs
{
	private final String gigId;
	private final String taskId;

	public OfferGigs(String gigId, String taskId)
	{
		this.gigId = gigId;
		this.taskId = taskId;
	}

	public String getGigId()
	{
		return gigId;
	}

	public String getTaskId()
	{
		return taskId;
	}

	public void bind(OfferViewHolder.Gigs gigs, int position)
	{
		gigs.container.setTag(position);
		gigs.container.setText(gigs.container.getContext().getString(R.string.offer_gig_task, taskId));
	}
}
