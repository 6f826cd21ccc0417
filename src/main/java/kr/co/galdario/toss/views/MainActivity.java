/*
 * Hosts the four-tab main screen, keeping each tab button's image and an analytics event in step
 * with the selected tab. After the views are bound, it fetches the product total once to fill a
 * counter badge and place the toss animation, then opens any deep link passed in the launch extras
 * or in a later intent. Deep links go through parseAppLink, which either opens an external viewer,
 * switches tabs or pushes a content fragment. Back presses go to list-style fragments until they
 * are back at their list, and exiting the app goes through a confirmation dialog.
 */
package kr.co.galdario.toss.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ian.and.lib.IanUtil;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.FilterParams;
import kr.co.galdario.toss.api.QueryBuilder;
import kr.co.galdario.toss.api.response.ProductsResponse;
import kr.co.galdario.toss.base.structure.TossNavigationActivity;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.TossAppLink;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.accounts.MyInfoFragment_;
import kr.co.galdario.toss.views.contents.MallDetailFragment_;
import kr.co.galdario.toss.views.contents.MallListFragment_;
import kr.co.galdario.toss.views.contents.MyTossMainFragment_;
import kr.co.galdario.toss.views.contents.ProductDetailFragment_;
import kr.co.galdario.toss.views.contents.ProductListFragment_;
import kr.co.galdario.toss.views.contents.SearchMainFragment_;
import kr.co.galdario.toss.views.etc.PopupListFragment_;
import kr.co.galdario.toss.views.etc.TossAnimationView;
import kr.co.galdario.toss.views.settings.AppVersionFragment_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_main)
public class MainActivity extends TossNavigationActivity
{
	/**
	 * Order is home, toss, search, settings; onTabChange and initToss rely on this order when
	 * indexing.
	 */
	@ViewsById({R.id.homeBtn, R.id.tossBtn, R.id.searchBtn, R.id.settingsBtn}) List<ImageButton> btns;

	@ViewById(R.id.tossCountTextView) TextView tossCountTextView;

	/**
	 * Parallel to btns by index: menuOffIds[i] and menuOnIds[i] are the two images for
	 * btns.get(i).
	 */
	int[] menuOffIds = {R.drawable.main_btn_home_off, R.drawable.main_btn_mytoss_off, R.drawable.main_btn_search_off, R.drawable.main_btn_option_off};
	int[] menuOnIds = {R.drawable.main_btn_home_on, R.drawable.main_btn_mytoss_on, R.drawable.main_btn_search_on, R.drawable.main_btn_option_on};

	@Extra boolean showTutorial = false;

	/**
	 * False until the first refresh, so the pop-up animation plays once and later updates play the
	 * refresh animation.
	 */
	boolean popupTossCountView = false;

	@Extra String deepLink = null;

	/**
	 * Holds -1 while the total is unknown, after the request fails, and the badge then shows "?".
	 */
	AtomicInteger tossCount = new AtomicInteger(0);

	/**
	 * Anchors the toss animation near the middle of the toss button, using its window coordinates:
	 * x is the button's left edge plus half its width minus IanUtil.getPixel(30), and y is its top
	 * edge minus half its height. Both request callbacks call it, so it runs whether or not the
	 * count loads.
	 */
	void initToss()
	{
		View tossBtn = btns.get(1);
		int[] coord = new int[2];
		tossBtn.getLocationInWindow(coord);

		TossAnimationView.init(this, ((FrameLayout) findViewById(R.id.mainContainer)), coord[0] + (tossBtn.getWidth() / 2) - IanUtil.getPixel(30), coord[1] -
		                                                                                                                                              (tossBtn.getHeight() / 2));
	}


	@Override
	public void setTab(int idx, boolean animate)
	{
		super.setTab(idx, animate);

		// An index outside 0..3 keeps label null, and the event is still sent without a label.
		String label = null;
		switch (idx)
		{
			case 0:
				label = "Home";
				break;
			case 1:
				label = "My TOSS";
				break;
			case 2:
				label = "Search";
				break;
			case 3:
				label = "Options";
				break;
		}

		GA.event(GAEventCategory.Tab, GAEventAction.Navigate, label);
	}

	@Override
	protected void onAfterViews()
	{
		init((ViewPager) findViewById(R.id.pager));
		setInitialTab();

		QueryBuilder queryBuilder = new QueryBuilder();
		// One item per page is enough, because only getTotal() of the response is used.
		queryBuilder.setPagination(1, 1);

		getAPI().getToss(queryBuilder, new ApiResponse<ProductsResponse>()
		{
			@Override
			public void onSuccess(ProductsResponse result)
			{
				updateTossCount(result.getTotal().intValue());

				initToss();
			}

			@Override
			public void onError(ApiError error)
			{
				updateTossCount(-1);

				initToss();
			}
		});

		// The link may arrive before the tab fragments are ready, so it is retried off the main
		// thread every 500 ms, up to 10 times, until a run on the UI thread parses it and clears
		// deepLink.
		if (deepLink != null && deepLink.length() > 0)
		{
			final int maxLinkTryCount = 10;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The loop condition reads deepLink, which the UI-thread runnable sets to
					// null, so attempts stop after the first run that gets past parseAppLink.
					for (int tryCount = 0; tryCount < maxLinkTryCount && deepLink != null; tryCount++)
					{
						try
						{
							Thread.sleep(500);
							MainActivity.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										parseAppLink(deepLink);
										deepLink = null;
									} catch (Exception e)
									{

									}
								}
							});

						} catch (Exception e)
						{
							log.error(e);
						}
					}
				}
			}).start();

		}

		if (showTutorial)
		{
			TutorialActivity_.intent(this).start();
		}

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it, then consumes deepLink and
		// clears it so the same link is not handled again.
		setIntent(intent);

		if (deepLink != null && deepLink.length() > 0)
		{
			parseAppLink(deepLink);
			deepLink = null;
		}
	}


	/**
	 * Overwrites the counter, for example with the fetched total or with -1 for unknown, and
	 * redraws the badge.
	 */
	public void updateTossCount(int value)
	{
		tossCount.set(value);

		refreshTossCountView(value);
	}

	/**
	 * Counts up or down atomically from the current value and shows the result, so concurrent
	 * callers each see a distinct value.
	 */
	public void updateTossCount(boolean increase)
	{
		int v;
		if (increase)
		{
			v = tossCount.incrementAndGet();
		} else
		{
			v = tossCount.decrementAndGet();
		}

		refreshTossCountView(v);
	}

	/**
	 * Synchronized on the activity, so the text, size and animation of one refresh are not
	 * interleaved with another.
	 */
	private synchronized void refreshTossCountView(int value)
	{
		if (value == -1)
		{
			tossCountTextView.setText("?");
		} else
		{
			tossCountTextView.setText(value + "");
		}

		// Three-digit counts use a smaller font: 120 shows "120" at size 7, while 99 or "?" (-1)
		// stays at size 10.
		if (value < 100)
		{
			tossCountTextView.setTextSize(10);
		} else
		{
			tossCountTextView.setTextSize(7);
		}

		if (!popupTossCountView)
		{
			popupTossCountView = true;
			tossCountTextView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.toss_count_popup);
			tossCountTextView.startAnimation(animation);
		} else
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.toss_count_refresh);
			tossCountTextView.startAnimation(animation);
		}
	}

	@Override
	public String screenName()
	{
		return "MainTabContainer";
	}

	@Override
	public boolean DoNotTracking()
	{
		return true;
	}

	@Override
	protected void onTabChange(int idx)
	{
		super.onTabChange(idx);

		// Lights only the selected button: for idx 2, search gets its "on" image and the other
		// three get their "off" images.
		for (int i = 0; i < 4; i++)
		{
			ImageButton btn = btns.get(i);

			btn.setImageResource(idx == i ? menuOnIds[i] : menuOffIds[i]);
		}
	}

	@Click(R.id.homeBtn)
	void homeMenuBtnClick()
	{
		setTab(0, true);
	}

	@Click(R.id.tossBtn)
	void tossMenuBtnClick()
	{
		setTab(1, true);
	}

	@Click(R.id.searchBtn)
	void searchMenuBtnClick()
	{
		setTab(2, true);
	}

	@Click(R.id.settingsBtn)
	void settingsMenuBtnClick()
	{
		setTab(3, true);
	}

	/**
	 * Returns true once the exit dialog is shown. Confirm, Cancel and dismissing the dialog each
	 * send their own AppExit event.
	 */
	@Override
	protected boolean askDialog()
	{
		new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setMessage(getString(R.string.exitPopup_msg))
		                                                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
		                                                                {
			                                                                @Override
			                                                                public void onClick(DialogInterface dialog, int which)
			                                                                {
				                                                                GA.event(GAEventCategory.AppExit, GAEventAction.Confirm, null);

				                                                                //홈 화면으로 이동 후 프로세스 종료
				                                                                Intent intent = new Intent(Intent.ACTION_MAIN);
				                                                                intent.addCategory(Intent.CATEGORY_HOME);
				                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                                                                startActivity(intent);

				                                                                finish();

				                                                                try
				                                                                {
					                                                                // Ends the process after the home screen is started
					                                                                // and the activity is finished. Any exception from
					                                                                // the kill is ignored.
					                                                                android.os.Process.killProcess(android.os.Process.myPid());
				                                                                } catch (Exception e)
				                                                                {

				                                                                }
			                                                                }
		                                                                })
		                                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		                                                                {
			                                                                @Override
			                                                                public void onClick(DialogInterface dialog, int which)
			                                                                {
				                                                                GA.event(GAEventCategory.AppExit, GAEventAction.Cancel, null);
			                                                                }
		                                                                })
		                                                                .setCancelable(true)
		                                                                .setOnCancelListener(new DialogInterface.OnCancelListener()
		                                                                {
			                                                                @Override
			                                                                public void onCancel(DialogInterface dialog)
			                                                                {
				                                                                GA.event(GAEventCategory.AppExit, GAEventAction.Cancel, null);
			                                                                }
		                                                                })
		                                                                .show();

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Compares exact classes, so a subclass of these fragments falls through to the last
		// branch. For the four list-type fragments, the activity handles back only when the
		// fragment is showing its list, and otherwise the fragment handles it.
		TossNavigationFragment fragment = getTabAdapter().peek(getViewPager().getCurrentItem());

		if (fragment.getClass() == ProductListFragment_.class)
		{
			if (((ProductListFragment_) fragment).isProductList())
			{
				super.onBackPressed();
			} else
			{
				fragment.onBackPressed();
			}

		} else if (fragment.getClass() == MallListFragment_.class)
		{
			if (((MallListFragment_) fragment).isMallList())
			{
				super.onBackPressed();
			} else
			{
				fragment.onBackPressed();
			}
		} else if (fragment.getClass() == SearchMainFragment_.class)
		{
			// Search uses isMallList as its at-list check.
			if (((SearchMainFragment_) fragment).isMallList())
			{
				super.onBackPressed();
			} else
			{
				fragment.onBackPressed();
			}
		} else if (fragment.getClass() == MyTossMainFragment_.class)
		{
			if (((MyTossMainFragment_) fragment).isMyTossList())
			{
				super.onBackPressed();
			} else
			{
				fragment.onBackPressed();
			}
		} else
		{
			super.onBackPressed();
		}
	}


	public void parseAppLink(String link)
	{
		parseAppLink(link, null);
	}


	public void parseAppLink(String link, LinkCallback callback)
	{
		try
		{
			String s = link.trim();

			if (s.startsWith("http"))
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
			} else if (s.startsWith("tosslink"))
			{
				String path = s.replace("tosslink://", "");
				String[] links = path.split("/");

				TossAppLink.Type type = TossAppLink.Type.valueOf(links[0]);

				// Removes every "Type/" occurrence in path, not only the leading one.
				String paramsJson = path.replace(type.name() + "/", "");

				FilterParams params;
				try
				{
					Gson gson = new GsonBuilder().create();
					params = gson.fromJson(paramsJson, FilterParams.class);
				} catch (Exception e)
				{
					// Params that fail to parse fall back to an empty FilterParams, so the link
					// still opens its screen.
					params = new FilterParams();
				}

				TossNavigationFragment frag = null;

				switch (type)
				{
					// Home, MyToss and Search only switch and reset a tab, leaving frag null so
					// nothing is pushed.
					case Home:
						setTab(0, true);
						popToRoot(0);
						break;
					case MyToss:
						setTab(1, true);
						popToRoot(1);
						break;
					case Search:
						setTab(2, true);
						popToRoot(2);
						break;
					case Popups:
						frag = PopupListFragment_.builder().build();
						break;
					case Products:
						frag = ProductListFragment_.builder().params(params).build();
						break;
					case Product:
						frag = ProductDetailFragment_.builder().productId(params.getId()).build();
						break;
					case Malls:
						frag = MallListFragment_.builder().params(params).build();
						break;
					case Mall:
						frag = MallDetailFragment_.builder().mallId(params.getId()).build();
						break;
					case MyInfo:
						frag = MyInfoFragment_.builder().build();
						break;
					case Version:
						frag = AppVersionFragment_.builder().build();
						break;
				}

				// The callback sees the link before any push and may receive a null fragment for
				// the tab-switching types.
				if (callback != null)
				{
					callback.beforeLaunch(paramsJson, type, frag);
				}

				if (frag != null)
				{
					push(frag);
				}

			} else
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
			}
		} catch (Exception e)
		{
			log.error(e);
		}
	}

	/**
	 * Receives paramsJson as originLink, together with the resolved type and the fragment about to
	 * be pushed, which may be null.
	 */
	public interface LinkCallback
	{
		void beforeLaunch(String originLink, TossAppLink.Type type, TossNavigationFragment fragment);
	}
}
