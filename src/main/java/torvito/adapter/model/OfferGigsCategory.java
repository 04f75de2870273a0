/*
 * Wraps one gig category from the backend. bind writes its name and count into the category row
 * and tags the row's container with its position, and getCategoryId exposes the id.
 */
package torvito.adapter.model;

import com.moolocker.R;

import torvito.adapter.holder.OfferViewHolder;
import torvito.backend.model.GigsCatResponse;

public class OfferGigsCategory
{
	private final GigsCatResponse category;

	public OfferGigsCategory(GigsCatResponse category)
	{
		this.category = category;
	}

	public String getCategoryId()
	{
		return category.id;
	}

	public void bind(OfferViewHolder.GigsCategory gigsCategory, int position)
	{
		gigsCategory.container.setTag(position);
		gigsCategory.name.setText(category.name);
		gigsCategory.count.setText(gigsCategory.count.getContext().getString(R.string.offer_gigs_count,
				category.count));
	}
}
