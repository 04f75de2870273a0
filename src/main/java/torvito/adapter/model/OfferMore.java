package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferOverflowScrollViewHolder;

/**
 * The last card of the horizontal list; count is how many more offers it stands for, or 0.
 */
public class OfferMore
{
	private final int count;

	public OfferMore(int count)
	{
		this.count = count;
	}

	public void bind(OfferOverflowScrollViewHolder.More more, int position)
	{
		more.button.setTag(position);
		if (count > 0)
		{
			more.button.setText(more.button.getContext().getString(R.string.offer_more_count, count));
		}
		else
		{
			more.button.setText(R.string.offer_more);
		}
	}
}
