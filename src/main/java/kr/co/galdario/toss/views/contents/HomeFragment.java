/*
 * Builds the home screen as a vertical RecyclerView list of cards filled from the home API
 * response. loadItems requests the data, and on success clears the adapter and hands the parsed
 * response to ordering. ordering walks a fixed card-type order, turns each type into zero or more
 * card items using local preferences and the deleted-items database, and appends them to
 * CardAdapter in one batch. CardAdapter picks a card view class by the item's card class and
 * builds it through that class's static build(Context) method. The static forceRereload and
 * lastUpdateTime fields let onFragmentResume, and other screens that set forceRereload, trigger a
 * reload.
 */
package kr.co.galdario.toss.views.contents;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ian.and.lib.base.RecyclerViewMultiTypeAdapterBase;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.HomeResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.structure.TossNavigationFragment;
import kr.co.galdario.toss.models.DeletedItem;
import kr.co.galdario.toss.models.TossAppLink;
import kr.co.galdario.toss.models.card.CardData;
import kr.co.galdario.toss.models.card.CardType;
import kr.co.galdario.toss.models.card.GuideCardData;
import kr.co.galdario.toss.models.card.PopupCardData;
import kr.co.galdario.toss.models.card.TossCompanyInfoCardData;
import kr.co.galdario.toss.models.card.TutorialCardData;
import kr.co.galdario.toss.views.MainActivity;
import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.GuideCard_;
import kr.co.galdario.toss.views.cards.MyMallCard_;
import kr.co.galdario.toss.views.cards.NewProductsCard_;
import kr.co.galdario.toss.views.cards.PopupCard_;
import kr.co.galdario.toss.views.cards.ProductCountCard_;
import kr.co.galdario.toss.views.cards.TopCategoriesCard_;
import kr.co.galdario.toss.views.cards.TopMallCard_;
import kr.co.galdario.toss.views.cards.TopProductsCard_;
import kr.co.galdario.toss.views.cards.TossCompanyInfoCard_;
import kr.co.galdario.toss.views.cards.TossFeedCard_;
import kr.co.galdario.toss.views.cards.TutorialCard_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends TossNavigationFragment<MainActivity> {
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * One adapter instance serves the whole fragment; loadItems refills it rather than replacing
     * it.
     */
    CardAdapter adapter = new CardAdapter();

    /**
     * Static so other screens can request a reload; onFragmentResume consumes it and resets it
     * before reloading, and a failed load sets it again so the next resume retries.
     */
    public static boolean forceRereload = false;
    /**
     * Static and read only in ordering, where it decides whether the play guide card is shown.
     */
    public static boolean noMallSearchResult = false;
    /**
     * Starts at class-load time, so before the first successful load the age check counts from
     * then; onSuccess resets it.
     */
    static long lastUpdateTime = System.currentTimeMillis();

    /**
     * Raised in onBind to the highest position bound so far.
     */
    int animatedItemIdx = 0;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        recyclerView.setHasFixedSize(false);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadItems();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // reload when the data is older than ten minutes
        if (System.currentTimeMillis() - lastUpdateTime > 10 * 60 * 1000)
            forceRereload = true;

        // The flag is cleared before loadItems runs, so a failed load must set it again to cause
        // another attempt.
        if (forceRereload) {
            forceRereload = false;
            loadItems();
        }
    }

    List<CardType> getCardOrders() {
        return Arrays.asList(CardType.total_products,
                CardType.tutorial,
                CardType.my_malls,
                CardType.popup,
                CardType.guide,
                CardType.top_malls,
                CardType.top_styles,
                CardType.new_products
        );
    }

    synchronized void loadItems() {
        startProgress();
        getAPI().home(new ApiResponse<String>() {
            @Override
            public void onSuccess(String result) {
                // The timestamp is refreshed before parsing, so a response that fails to parse
                // still counts as fresh, although onError then sets forceRereload.
                lastUpdateTime = System.currentTimeMillis();
                stopProgress();
                HomeResponse home = HomeResponse.parse(result);

                // An unparsable body is routed through onError, so the user sees the usual error
                // handling and the next resume reloads.
                if (home == null) {
                    this.onError(new ApiError());
                    return;
                }

                // Clearing first and then adding the new batch makes each load replace the list
                // instead of appending to it.
                adapter.clear();
                ordering(home);

            }

            @Override
            public void onError(ApiError error) {
                forceRereload = true;
                stopProgress();
                getAPI().baseErrorHandle(error, getActivity());
            }
        });
    }

    /**
     * For each type in getCardOrders it scans every card in the response, so cards appear in that
     * order no matter how the server orders them. Tutorial and guide slots are filled locally. A
     * tutorial type that is not to be shown falls through to the response scan. Bottom popups are
     * held back and added after all ordered cards, and a company info card always goes last.
     * Example: total_products, a tutorial, an empty my_malls, one top and one bottom popup gives
     * total_products, tutorial, my-mall guide, top popup, the remaining types, bottom popup,
     * company info.
     */
    void ordering(HomeResponse home) {
        Date date = new Date(getPref().installedTime().get());
        // Milliseconds elapsed since the stored install time.
        long diff = new Date().getTime() - date.getTime();

        boolean showTutorialcard = !getPref().isShownTutorialcard().getOr(Boolean.FALSE);
        // complaint card appears once the app has been installed for more than a week
        boolean showComplaincard = diff > 7 * 24 * 60 * 60 * 1000 && !getPref().isShownComplaincard().get();
        boolean showPlaycard = noMallSearchResult && !getPref().isShownPlaycard().get();

        List<CardType> cardOrders = getCardOrders();
        List<CardData> items = new ArrayList();
        List<CardData> bottomPopup = new ArrayList();
        for (CardType type : cardOrders) {
            if (type == CardType.tutorial && showTutorialcard) {
                TutorialCardData card = new TutorialCardData();
                items.add(card);
            } else if (type == CardType.guide) {
                if (showComplaincard) {
                    items.add(new GuideCardData(GuideCardData.GuideType.improvement
                            , getString(R.string.guide)
                            , getString(R.string.improvementCard)
                            , "https://play.google.com/store/apps/details?id=kr.co.galdario.toss"
                            , getString(R.string.gogo)));
                }

                if (showPlaycard) {
                    items.add(new GuideCardData(GuideCardData.GuideType.playstore
                            , getString(R.string.guide)
                            , getString(R.string.noMallCard)
                            , "https://play.google.com/store/apps/details?id=kr.co.galdario.toss"
                            , getString(R.string.gogo)));
                }
            } else {
                for (CardData item : home) {
                    if (item.getType() == type) {
                        // An empty my-malls card is replaced by a guide card whose link opens the
                        // in-app malls screen.
                        if (type == CardType.my_malls) {
                            if (item.getItems().size() == 0) {
                                items.add(new GuideCardData(GuideCardData.GuideType.mymall
                                        , getString(R.string.myInfo_title)
                                        , getString(R.string.myMallCard)
                                        , "tosslink://" + TossAppLink.Type.Malls
                                        , getString(R.string.goMyMall)));
                            } else {
                                items.add(item);
                            }
                        } else if (type == CardType.new_products) {
                            // An empty new-products card is dropped entirely.
                            if (item.getItems().size() != 0) items.add(item);
                        } else if (type == CardType.popup) {
                            for (Object _popup : item.getItems()) {
                                PopupCardData.Popup popup = (PopupCardData.Popup) _popup;
                                // Popups recorded as deleted in the local database are skipped, so
                                // a dismissed popup stays hidden across reloads.
                                if (TossApp.dbHelper
                                        .isDeletedItem(popup.getId(), DeletedItem.Type.Popup))
                                    continue;

                                // Top-position popups sit in the popup slot of the order; all
                                // others wait in bottomPopup.
                                if (popup.getPosition() == PopupCardData.PositionGroup.top) {
                                    items.add(popup);
                                } else {
                                    bottomPopup.add(popup);
                                }
                            }
                        } else {
                            System.out.println(item);
                            items.add(item);
                        }
                    }
                }
            }
        }

        items.addAll(bottomPopup);
        items.add(new TossCompanyInfoCardData());

        adapter.addAll(items);
    }

    @Override
    public String screenName() {
        return "Home";
    }


    class CardAdapter extends RecyclerViewMultiTypeAdapterBase<CardData> {
        /**
         * The index in this list is the view type. getItemViewType uses indexOf, so for
         * ProductCountCard_, which is listed twice, the first index (0) is always returned.
         */
        final List types = Arrays.asList(ProductCountCard_.class,
                TutorialCard_.class,
                ProductCountCard_.class,
                PopupCard_.class,
                GuideCard_.class,
                MyMallCard_.class,
                TopMallCard_.class,
                TopCategoriesCard_.class,
                TopProductsCard_.class,
                NewProductsCard_.class,
                TossFeedCard_.class,
                TossCompanyInfoCard_.class);

        @Override
        protected Card onCreateItemView(ViewGroup parent, int viewType) {
            Context ctx = getActivity();
            // The view type is an index into types, as produced by getItemViewType.
            Class clazz = (Class) types.get(viewType);
            Card card = null;

            // card views are created through their generated static build(Context) method
            try {
                Method buildMethod = clazz.getMethod("build", Context.class);
                // Passing null as the receiver is valid because build is static. If the lookup or
                // call throws, the trace is printed and null is returned.
                card = (Card) buildMethod.invoke(null, ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return card;
        }

        @Override
        protected void onBind(View view, CardData item, int viewType, int position) {
            Card cell = (Card) view;
            cell.bind(item);

            if (position > animatedItemIdx) {
                animatedItemIdx = position;
            }

            // A new callback is set on every bind, so a recycled card deletes the item it
            // currently shows.
            cell.setCallback(new Card.CardCallback() {
                @Override
                public void onDelete(Card cell, CardData data) {
                    // The index must be read before removal so the animation targets the removed
                    // row.
                    int idx = items.indexOf(data);
                    items.remove(data);
                    adapter.notifyItemRemoved(idx);

                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            CardData data = getItem(position);
            // The card class chosen by the data item decides which view class is built.
            return types.indexOf(data.getCardClass());
        }

        @Override
        public void add(CardData data) {
            items.add(data);
            notifyItemInserted(items.size() - 1);
        }

        @Override
        public void addAll(Collection<CardData> data) {
            int start = items.size();
            items.addAll(data);
            // The range starts at the old size, so only the newly appended rows are animated in.
            notifyItemRangeInserted(start, data.size());
        }

        @Override
        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
