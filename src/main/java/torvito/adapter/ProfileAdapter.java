/*
 * Pager adapter for the five profile tabs, keyed redeem, offer, history, invite and community in
 * that position order. It keeps the fragment for each position in an array. getTabFragment creates
 * one lazily, instantiateItem replaces the entry with whatever the fragment manager actually
 * shows, and findFragment hands it out only while it is added. release clears the array so the
 * next lookups create new fragments.
 */
package torvito.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import torvito.core.App;
import torvito.fragment.OfferTabFragment;
import torvito.fragment.ProfileCommunityTabFragment;
import torvito.fragment.ProfileHistoryTabFragment;
import torvito.fragment.ProfileInviteTabFragment;
import torvito.fragment.ProfileRedeemTabFragment;

import com.moolocker.R;

import java.util.Arrays;

/**
 * The profile tabs; ProfileFragment relies on this order.
 */
public class ProfileAdapter extends FragmentPagerAdapter
{
	public static final int OFFER = 1;
	public static final int HISTORY = 2;
	private static final String[] KEYS = {"redeem", "offer", "history", "invite", "community"};

	private Fragment[] fragments = new Fragment[KEYS.length];

	public ProfileAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		return getTabFragment(position);
	}

	@Override
	public int getCount()
	{
		return KEYS.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Reads the titles array on each call, so it must hold at least KEYS.length entries.
		return App.getContext().getResources().getStringArray(R.array.profile_tabs)[position];
	}

	// also records the fragment the manager kept from before
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The manager can return a fragment it restored instead of calling getItem, so recording
		// it here keeps the array pointing at the shown page.
		fragments[position] = (Fragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	public int getTabIndex(String key)
	{
		// Gives -1 for an unknown key; e.g. "history" gives 2, which equals HISTORY.
		return Arrays.asList(KEYS).indexOf(key);
	}

	public Fragment findFragment(int position)
	{
		Fragment fragment = fragments[position];
		return fragment != null && fragment.isAdded() ? fragment : null;
	}

	public Fragment getTabFragment(int position)
	{
		// A position outside 0 to 4 throws on the array index before the switch is reached, so the
		// default case only serves position 4.
		if (fragments[position] == null)
		{
			switch (position)
			{
				case 0:
					fragments[position] = new ProfileRedeemTabFragment();
					break;
				case OFFER:
					fragments[position] = new OfferTabFragment();
					break;
				case HISTORY:
					fragments[position] = new ProfileHistoryTabFragment();
					break;
				case 3:
					fragments[position] = new ProfileInviteTabFragment();
					break;
				default:
					fragments[position] = new ProfileCommunityTabFragment();
					break;
			}
		}
		return fragments[position];
	}

	public void reloadTabs()
	{
		notifyDataSetChanged();
	}

	public void setupTabViews(TabLayout tabLayout, Context context)
	{
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.layout_profile_tab, null);
			((TextView) view.findViewById(android.R.id.text1)).setText(getPageTitle(i));
			tabLayout.getTabAt(i).setCustomView(view);
		}
	}

	public void release()
	{
		fragments = new Fragment[KEYS.length];
	}
}
