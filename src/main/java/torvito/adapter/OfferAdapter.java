/*
 * Builds the mixed offers list for a RecyclerView from server responses kept in fields, and sends
 * clicks on its rows back to a Listener. setResponses, setGigsCategories and setAffiliates store
 * their data and call rebuildItems. That method posts a main-thread pass which empties items and
 * appends rows in a fixed order: quest, countdown header with ads or a status row, gig categories,
 * misc tools, one native ad, partners, and a closing spacer. getItemViewType maps each row class
 * to a number, which createItemViewHolder turns into a layout and bindItemViewHolder uses to pick
 * the bind call. Timers owned by row objects are stopped through clearMisc, pauseMisc and release.
 */
package torvito.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import torvito.activity.GigsActivity;
import torvito.activity.LuckyDrawActivity;
import torvito.adapter.holder.OfferViewHolder;
import torvito.adapter.model.OfferAdTall;
import torvito.adapter.model.OfferGigs;
import torvito.adapter.model.OfferGigsCategory;
import torvito.adapter.model.OfferHeader;
import torvito.adapter.model.OfferHeaderCountDown;
import torvito.adapter.model.OfferLoading;
import torvito.adapter.model.OfferMisc;
import torvito.adapter.model.OfferNativeAd;
import torvito.adapter.model.OfferPartner;
import torvito.adapter.model.OfferQuest;
import torvito.adapter.model.OfferSpacer;
import torvito.adapter.model.OfferVip;
import torvito.backend.model.Ad;
import torvito.backend.model.AdsResponse;
import torvito.backend.model.Affiliate;
import torvito.backend.model.AffiliatesResponse;
import torvito.backend.model.GigsCatResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.Config;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.andexert.library.RippleView;
import com.facebook.ads.NativeAd;
import com.moolocker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter implements View.OnClickListener, OfferLoading.OnClickListener
{
	/**
	 * Read by the posted rebuild and by isDeviceResetDue; holds the timestamp of when an empty ad
	 * list was first seen.
	 */
	private SharedPreferencesUtil prefs;
	private final Activity activity;
	private Context appContext;
	private NoticeResponse noticeResponse;
	private NativeAd[] nativeAds;
	private boolean initialized;
	private GigsCatResponse[] gigsCategoriesResponse;
	private List<GigsCatResponse> gigsCategories;

	private AdsResponse adsResponse;
	/**
	 * Copy of the current response's ads, built once per setResponses and reused by later rebuilds
	 * such as those triggered by setGigsCategories or setAffiliates.
	 */
	private List<Ad> remainingAds;
	private ProfileResponse profileResponse;
	private Listener listener;
	/**
	 * Set by setResponses so the next rebuild copies the new ads into remainingAds; cleared once
	 * that copy is made.
	 */
	private boolean adsNeedRefresh;

	/**
	 * Kept across rebuilds so its timer keeps running; set to null by clearMisc or a finished spin
	 * so the next rebuild makes a new one.
	 */
	private OfferMisc misc;

	private OfferQuest quest;

	private OfferHeaderCountDown countDownHeader;

	private AffiliatesResponse affiliatesResponse;

	/**
	 * Row models in display order; each entry's class decides its view type.
	 */
	private List<Object> items = new ArrayList<>();

	public OfferAdapter(Activity activity, Listener listener)
	{
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.listener = listener;
		// rebuildItems only posts work to the main thread, so when the adapter is built on the
		// main thread, prefs is assigned below before the posted pass reads it.
		rebuildItems();
		initialized = true;
		if (prefs == null)
		{
			prefs = new SharedPreferencesUtil(activity);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItemViewHolder((OfferViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createItemViewHolder(parent, viewType);
	}

	public void setResponses(AdsResponse adsResponse, ProfileResponse profileResponse,
			NoticeResponse noticeResponse)
	{
		this.adsResponse = adsResponse;
		this.profileResponse = profileResponse;
		this.noticeResponse = noticeResponse;
		// Together with the null remainingAds, this makes the next rebuild take its ads from this
		// response instead of the previous one.
		adsNeedRefresh = true;
		remainingAds = null;
		rebuildItems();
	}

	public void setNativeAds(NativeAd[] nativeAds)
	{
		// Does not rebuild, so the native ad appears only after the next call that rebuilds the
		// list.
		this.nativeAds = nativeAds;
	}

	public void setGigsCategories(GigsCatResponse[] gigsCategoriesResponse)
	{
		this.gigsCategoriesResponse = gigsCategoriesResponse;
		rebuildItems();
	}

	public void setAffiliates(AffiliatesResponse affiliatesResponse)
	{
		this.affiliatesResponse = affiliatesResponse;
		rebuildItems();
	}

	/**
	 * Stops and drops the misc row's timer; the next rebuild creates a fresh OfferMisc.
	 */
	public void clearMisc()
	{
		if (misc != null)
		{
			misc.cancelTimer();
			misc = null;
		}
	}

	private void rebuildItems()
	{
		// Posting keeps every change to items and every notify call on the main thread, whatever
		// thread called the setter.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				items.clear();
				notifyDataSetChanged();
				// The quest row is shown only while its end time is in the future, e.g. end 1000
				// and now 900 leaves 100 > 0; the existing OfferQuest is updated rather than
				// replaced.
				if (profileResponse != null
						&& profileResponse.profile != null
						&& profileResponse.profile.quest != null
						&& profileResponse.profile.quest.quest_end_time - Utils.getCurrentTimestamp() > 0)
				{
					if (quest == null)
					{
						quest = new OfferQuest(profileResponse);
					}
					else
					{
						quest.update(profileResponse);
					}
					items.add(quest);
				}
				// The ads section needs both a profile and an ads array; a response with a null
				// ads array adds nothing here, not even the countdown header.
				if (profileResponse != null && adsResponse != null && adsResponse.ads != null)
				{
					// A new countdown header is made on every rebuild, so the old one's timer is
					// cancelled first to keep it from running on unseen.
					if (countDownHeader != null)
					{
						countDownHeader.cancelTimer();
					}
					countDownHeader =
							new OfferHeaderCountDown(1);
					items.add(countDownHeader);
					if (adsResponse.ads.length > 0)
					{
						// Having ads restarts the no-offer clock that isDeviceResetDue measures
						// from.
						prefs.remove("no_offer_reset_device_timestamp");
						if (Utils.getNetworkType().equals("vpn"))
						{
							items.add(new OfferVip(profileResponse));
						}
						// Ads are listed when the VPN click count is under its limit, when the
						// user is staff, or when the network is not a VPN; e.g. counts 3 and 5 on
						// a VPN give 3 < 5, so ads show.
						if (profileResponse.profile.current_vpn_click != null
								&& profileResponse.profile.max_vpn_click != null
								&& Integer.parseInt(Utils.normalizeNumber(profileResponse.profile.current_vpn_click)) < Integer
										.parseInt(Utils.normalizeNumber(profileResponse.profile.max_vpn_click))
								|| noticeResponse.is_staff || !Utils.getNetworkType().equals("vpn"))
						{
							// under the VPN click limit, staff, or not on VPN
							if (adsNeedRefresh && remainingAds == null)
							{
								remainingAds =
										new ArrayList<>(Arrays.asList(adsResponse.ads));
								adsNeedRefresh = false;
							}
							List<Object> ads = new ArrayList<>();
							for (Ad ad : remainingAds)
							{
								ads.add(new OfferAdTall(ad));
								// At most six ad rows are shown; with ten remaining ads the loop
								// stops after the sixth.
								if (ads.size() >= 6)
								{
									break;
								}
							}

							items.addAll(ads);

						}
					}
					else if (Utils.getNetworkType().equals("vpn") && !adsResponse.no_offer
							&& Integer.parseInt(Utils.normalizeNumber(profileResponse.profile.current_vpn_click)) >= Integer
							.parseInt(Utils
									.normalizeNumber(profileResponse.profile.max_vpn_click)))
					{
						items.add(new OfferVip(profileResponse));
					}
					else if (adsResponse.ads_reason != null
							&& !adsResponse.ads_reason.isEmpty()
							&& adsResponse.ads_reason.contains("not allow vpn"))
					{
						items.add(new OfferLoading(OfferAdapter.this, ResourcesUtil
								.getString(R.string.no_offer_not_allowed_vpn),
								0));
					}
					else if (profileResponse != null
							&& profileResponse.profile.stats != null
							&& profileResponse.profile.stats.installs > 0 && isDeviceResetDue())
					{
						items.add(new OfferLoading(OfferAdapter.this, ResourcesUtil
								.getString(R.string.no_offer_reset_device),
								5));
					}
					else
					{
						// Only the first empty result is stamped, so the four-day wait in
						// isDeviceResetDue counts from when offers first ran out, not from the
						// latest refresh.
						if (prefs.getInt("no_offer_reset_device_timestamp", 0) == 0)
						{
							prefs.put("no_offer_reset_device_timestamp",
									Utils.getCurrentTimestamp());
						}
						items.add(new OfferLoading(OfferAdapter.this, ResourcesUtil
								.getString(R.string.no_ads),
								5));
					}
				}
				// A null response adds no gig rows; an empty array adds the header with a no-gigs
				// status row whose variation is 10.
				if (gigsCategoriesResponse != null)
				{
					if (gigsCategoriesResponse.length > 0)
					{
						gigsCategories = new ArrayList<>(Arrays.asList(gigsCategoriesResponse));
						items.add(new OfferHeader(10, false));
						for (GigsCatResponse gigCat : gigsCategories)
						{
							items.add(new OfferGigsCategory(gigCat));
						}
					}
					else
					{
						items.add(new OfferHeader(10, false));
						items.add(new OfferLoading(OfferAdapter.this, ResourcesUtil
								.getString(R.string.no_gigs),
								10));
					}
				}
				if (noticeResponse != null)
				{
					// The misc row appears if any one of daily gem, video or code is enabled.
					if (noticeResponse.allow_daily_gem || noticeResponse.video.enable
							|| noticeResponse.code.enable)
					{
						items.add(new OfferHeader(7));
						if (misc == null)
						{
							misc = new OfferMisc(profileResponse);
						}
						else
						{
							misc.update(profileResponse);
						}
						items.add(misc);
					}
					if (nativeAds != null && nativeAds.length > 0)
					{
						// Only the first native ad is used here.
						items.add(new OfferNativeAd(appContext, nativeAds[0]));
					}
					if (noticeResponse.obrorio.enable || noticeResponse.peanutlab.enable
							|| noticeResponse.adscendmedia != null
							&& noticeResponse.adscendmedia.enable
							|| affiliatesResponse != null
							&& affiliatesResponse.affiliates != null
							&& affiliatesResponse.affiliates.length > 0)
					{
						// The header comes first, then partners in the order AdscendMedia,
						// ObroRio, Peanut Labs, then each affiliate.
						items.add(new OfferHeader(8));
						// partner ids: 1 ObroRio, 2 Peanut Labs, 3 AdscendMedia
						if (noticeResponse.adscendmedia != null
								&& noticeResponse.adscendmedia.enable)
						{
							// Affiliates get OfferPartner built from the Affiliate object rather
							// than an id; onClick tells the two kinds apart by getPartnerId.
							items.add(new OfferPartner(3));
						}
						if (noticeResponse.obrorio.enable)
						{
							items.add(new OfferPartner(1));
						}
						if (noticeResponse.peanutlab.enable)
						{
							items.add(new OfferPartner(2));
						}
						if (affiliatesResponse != null
								&& affiliatesResponse.affiliates != null
								&& affiliatesResponse.affiliates.length > 0)
						{
							for (Affiliate affiliate : affiliatesResponse.affiliates)
							{
								items.add(new OfferPartner(affiliate));
							}
						}
					}
				}
				// The spacer is appended last on every rebuild, even when no other section has
				// data.
				items.add(new OfferSpacer());
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * viewType numbers must match getItemViewType; headers and the countdown header share one
	 * layout. Each holder's sub-fields are non-null only when the inflated layout contains them,
	 * so listeners are attached only for the views this layout has.
	 */
	public OfferViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		int viewRes = R.layout.layout_history_header;
		switch (viewType)
		{
			case 1:
			case 11:
				// headers and the countdown header share the header layout
				break;
			case 2:
				viewRes = R.layout.layout_offer_misc;
				break;
			case 3:
				viewRes = R.layout.layout_offer_ad_tall;
				break;
			case 5:
				viewRes = R.layout.layout_offer_native_ad;
				break;
			case 6:
				viewRes = R.layout.layout_offer_partner;
				break;
			case 7:
				viewRes = R.layout.layout_spacer;
				break;
			case 8:
				viewRes = R.layout.layout_loading;
				break;
			case 9:
				viewRes = R.layout.layout_offer_vip_roaming;
				break;
			case 10:
				viewRes = R.layout.layout_gigs_task;
				break;
			case 12:
				viewRes = R.layout.layout_offer_gigs_cat;
				break;
			case 13:
				viewRes = R.layout.layout_offer_quest;
				break;
			default:
				viewRes = 0;
				break;
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(viewRes, parent, false);
		OfferViewHolder viewHolder = new OfferViewHolder(view);
		if (viewHolder.misc.spinView != null)
		{
			viewHolder.misc.spinView.setOnClickListener(this);
		}
		if (viewHolder.misc.watchRipple != null)
		{
			// The ripple rows call onClick after the ripple animation completes, not on the touch
			// itself.
			viewHolder.misc.watchRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
			{
				@Override
				public void onComplete(RippleView rippleView)
				{
					onClick(rippleView);
				}
			});
		}
		if (viewHolder.misc.gemRipple != null)
		{
			viewHolder.misc.gemRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
			{
				@Override
				public void onComplete(RippleView rippleView)
				{
					onClick(rippleView);
				}
			});
		}
		if (viewHolder.misc.codeRipple != null)
		{
			viewHolder.misc.codeRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
			{
				@Override
				public void onComplete(RippleView rippleView)
				{
					onClick(rippleView);
				}
			});
		}
		if (viewHolder.adTall.card != null)
		{
			viewHolder.adTall.card.setOnClickListener(this);
		}
		if (viewHolder.header.tap != null)
		{
			viewHolder.header.tap.setOnClickListener(this);
		}
		if (viewHolder.partner.card != null)
		{
			viewHolder.partner.card.setOnClickListener(this);
		}
		if (viewHolder.vip.container != null)
		{
			viewHolder.vip.container.setOnClickListener(this);
		}
		if (viewHolder.gigs.container != null)
		{
			viewHolder.gigs.container.setOnClickListener(this);
		}
		if (viewHolder.adTall.options != null)
		{
			viewHolder.adTall.options.setOnClickListener(this);
		}
		if (viewHolder.gigsCategory.container != null)
		{
			viewHolder.gigsCategory.container.setOnClickListener(this);
		}
		return viewHolder;
	}

	/**
	 * Looks up the row again by position and casts it by view type, so getItemViewType and this
	 * switch must agree; the spacer type 7 has nothing to bind.
	 */
	public void bindItemViewHolder(OfferViewHolder holder, int position)
	{
		Object item = getItem(position);
		int viewType = getItemViewType(position);
		switch (viewType)
		{
			case 1:
				((OfferHeader) item).bind(holder.header, position);
				break;
			case 2:
				((OfferMisc) item).bind(holder.misc, position);
				break;
			case 3:
				((OfferAdTall) item).bind(holder.adTall, position);
				break;
			case 5:
				((OfferNativeAd) item).bind(holder.nativeAd, position);
				break;
			case 6:
				((OfferPartner) item).bind(holder.partner, position);
				break;
			case 7:
				break;
			case 8:
				((OfferLoading) item).bind(holder.loading, position);
				break;
			case 9:
				((OfferVip) item).bind(holder.vip, position);
				break;
			case 10:
				((OfferGigs) item).bind(holder.gigs, position);
				break;
			case 11:
				((OfferHeaderCountDown) item).bind(holder.countDown, position);
				break;
			case 12:
				((OfferGigsCategory) item).bind(holder.gigsCategory, position);
				break;
			case 13:
				((OfferQuest) item).bind(holder.quest, position);
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item = getItem(position);
		if (item instanceof OfferHeader)
		{
			return 1;
		}
		else if (item instanceof OfferMisc)
		{
			return 2;
		}
		else if (item instanceof OfferAdTall)
		{
			return 3;
		}
		else if (item instanceof OfferNativeAd)
		{
			return 5;
		}
		else if (item instanceof OfferPartner)
		{
			return 6;
		}
		else if (item instanceof OfferSpacer)
		{
			return 7;
		}
		else if (item instanceof OfferLoading)
		{
			return 8;
		}
		else if (item instanceof OfferVip)
		{
			return 9;
		}
		else if (item instanceof OfferGigs)
		{
			return 10;
		}
		else if (item instanceof OfferHeaderCountDown)
		{
			return 11;
		}
		else if (item instanceof OfferGigsCategory)
		{
			return 12;
		}
		else if (item instanceof OfferQuest)
		{
			return 13;
		}
		// A row class not listed above falls through to the base class's view type.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount()
	{
		if (items != null)
		{
			return items.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Returns null for positions at or past the end, so onClick's instanceof checks simply do
	 * nothing on a stale tag.
	 */
	public Object getItem(int position)
	{
		int size = items.size();
		if (size > 0 && position < size)
		{
			return items.get(position);
		}
		else
		{
			return null;
		}
	}

	public void pauseMisc()
	{
		if (misc != null)
		{
			misc.cancelTimer();
		}
	}

	/**
	 * Stops every row timer, including OfferVip's class-level one, and empties items at once. The
	 * notify is posted to the main thread, and the listener is dropped so any later click returns
	 * early in onClick.
	 */
	public void release()
	{
		OfferVip.cancelTimer();
		if (quest != null)
		{
			quest.cancelTimer();
		}
		pauseMisc();
		if (countDownHeader != null)
		{
			countDownHeader.cancelTimer();
		}
		items.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				notifyDataSetChanged();
			}
		});
		listener = null;
	}

	/**
	 * Expects each clickable view's tag to hold its adapter position as an Integer; the view id
	 * picks the action and the row's class is checked before casting.
	 */
	@Override
	public void onClick(View v)
	{
		if (listener == null)
		{
			return;
		}
		if (v.getTag() == null)
		{
			return;
		}
		final Object item = getItem((Integer) v.getTag());
		switch (v.getId())
		{
			case R.id.card:
				if (item instanceof OfferAdTall)
				{
					listener.openAd(((OfferAdTall) item).getAd());
				}
				else if (item instanceof OfferPartner)
				{
					// Numbered partners have an id above zero; any other value is treated as an
					// affiliate row.
					if (((OfferPartner) item).getPartnerId() > 0)
					{
						listener.openPartnerOffer(((OfferPartner) item).getPartnerId());
					}
					else
					{
						listener.openAffiliate(((OfferPartner) item).getAffiliate());
					}
				}
				break;
			case R.id.gig_cat_container:
				if (item instanceof OfferGigsCategory)
				{
					listener.openCategory(((OfferGigsCategory) item).getCategoryId());
				}
				break;
			case R.id.tap:
				if (item instanceof OfferHeader)
				{
					listener.onTapHeader(((OfferHeader) item).getVariation());
				}
				break;
			case R.id.spin:
				if (item instanceof OfferMisc)
				{
					OfferMisc offerMisc = (OfferMisc) item;
					// A remaining time of zero or less means the spin is ready; the listener is
					// told either way, and a ready spin drops the misc row so the next rebuild
					// starts a fresh countdown.
					boolean countdownDone = offerMisc.getRemainingTime() <= 0;
					listener.onSpinResult(countdownDone);
					if (countdownDone)
					{
						offerMisc.cancelTimer();
						misc = null;
					}
				}
				break;
			case R.id.watch:
				if (item instanceof OfferMisc)
				{
					listener.onWatchVideo();
				}
				break;
			case R.id.vip_container:
				if (item instanceof OfferVip)
				{
					listener.onVipClick();
				}
				break;
			case R.id.gig_tasks_container:
				if (item instanceof OfferGigs)
				{
					OfferGigs gig = (OfferGigs) item;
					listener.openGigTask(gig.getGigId(), gig.getTaskId());
				}
				break;
			case R.id.offer_ad_options:
				if (item instanceof OfferAdTall)
				{
					PopupMenu popup = new PopupMenu(activity, v);
					popup.inflate(R.menu.menu_offer);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(MenuItem menuItem)
						{
							switch (menuItem.getItemId())
							{
								case R.id.skip_ad:
									listener.skipAd((OfferAdTall) item);
									break;
								default:
									break;
							}
							return false;
						}
					});
					popup.show();
				}
				break;
			case R.id.moocode:
				if (item instanceof OfferMisc)
				{
					listener.onMoocodeClick();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the variations this adapter gives its status rows: 5 (reset-device and no-ads rows)
	 * opens the lucky-draw screen, and 10 (no-gigs row) opens the gigs screen; others, such as 0,
	 * do nothing.
	 */
	@Override
	public void openSection(int variation)
	{
		if (appContext != null)
		{
			switch (variation)
			{
				case 5:
					String url = Config.DEBUG ? "http://staging.example/redeem_draw/?op=redirect&pid=24"
							: "http://app.example/redeem_draw/?op=redirect&pid=19";
					// Appends the current timestamp as a time parameter to the chosen address.
					url += "&time=" + Utils.getCurrentTimestamp();
					Intent luckyDraw = new Intent(appContext, LuckyDrawActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
					// application context, not from an Activity.
					luckyDraw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					luckyDraw.putExtra("other_url", url);
					appContext.startActivity(luckyDraw);
					break;
				case 10:
					Intent gigs = new Intent(appContext, GigsActivity.class);
					gigs.putExtra("gigs", 1);
					gigs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(gigs);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * True only when a no-offer timestamp exists and more than 345600 seconds have passed since
	 * it; e.g. a stamp of 1000000 makes it true after 1345600.
	 */
	private boolean isDeviceResetDue()
	{
		if (prefs == null)
		{
			prefs = new SharedPreferencesUtil(appContext);
		}
		int lastResetTimeStamp =
				prefs.getInt("no_offer_reset_device_timestamp", 0);
		if (lastResetTimeStamp > 0)
		{
			Calendar c = Utils.toCalendar(lastResetTimeStamp);
			// four days
			c.add(Calendar.SECOND, 345600);
			return Calendar.getInstance().after(c);
		}
		return false;
	}

	/**
	 * Implemented by the screen hosting the list; each call carries the data of the clicked row.
	 */
	public interface Listener
	{
		void openPartnerOffer(int partnerId);

		void skipAd(OfferAdTall ad);

		void openAd(Ad ad);

		void openAffiliate(Affiliate affiliate);

		void openCategory(String cat);

		void openGigTask(String gigId, String taskId);

		void onSpinResult(boolean sent);

		void onWatchVideo();

		void onTapHeader(int variation);

		void onVipClick();

		void onMoocodeClick();
	}
}
