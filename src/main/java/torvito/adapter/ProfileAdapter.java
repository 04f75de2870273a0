package torvito.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ProfileAdapter extends FragmentPagerAdapter
{
	public static final int OFFER = 1;
	public static final int HISTORY = 2;

	public ProfileAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		return new Fragment();
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	public int getTabIndex(String key)
	{
		return 0;
	}

	public Fragment findFragment(int position)
	{
		return null;
	}

	public Fragment getTabFragment(int position)
	{
		return null;
	}

	public void reloadTabs()
	{
	}

	public void setupTabViews(TabLayout tabLayout, Context context)
	{
	}

	public void release()
	{
	}
}
