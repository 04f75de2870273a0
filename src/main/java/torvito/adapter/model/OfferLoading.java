package torvito.adapter.model;

import android.view.View;

import torvito.adapter.holder.OfferViewHolder;

/**
 * A message row in place of a section; a tap opens the section given by its variation.
 */
public class OfferLoading
{
	private final OnClickListener listener;
	private final String message;
	private final int variation;

	public OfferLoading(OnClickListener listener, String message, int variation)
	{
		this.listener = listener;
		this.message = message;
		this.variation = variation;
	}

	public void bind(OfferViewHolder.Loading loading, int position)
	{
		loading.message.setText(message);
		loading.message.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.openSection(variation);
			}
		});
	}

	public interface OnClickListener
	{
		void openSection(int variation);
	}
}
