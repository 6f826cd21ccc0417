/*
 * Turns the home JSON array into CardData objects. For each element it reads the type field into
 * CardType, picks the class with cardDataClass, and reads the whole element into that class with
 * the Gson from BaseApiManager. The result is itself a list, in the array's order.
 */
package kr.co.galdario.toss.api.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ian.and.lib.network.volley.BaseApiManager;

import java.util.ArrayList;

import kr.co.galdario.toss.models.card.CardData;
import kr.co.galdario.toss.models.card.CardType;
import kr.co.galdario.toss.models.card.GuideCardData;
import kr.co.galdario.toss.models.card.MyMallsCardData;
import kr.co.galdario.toss.models.card.NewProductsCardData;
import kr.co.galdario.toss.models.card.PopupCardData;
import kr.co.galdario.toss.models.card.ProductCountCardData;
import kr.co.galdario.toss.models.card.TopCategoriesCardData;
import kr.co.galdario.toss.models.card.TopMallsCardData;
import kr.co.galdario.toss.models.card.TopProductsCardData;
import kr.co.galdario.toss.models.card.TossFeedCardData;
import kr.co.galdario.toss.models.card.TutorialCardData;
import kr.co.galdario.toss.utils.log;

/**
 * The /private/home body: a JSON array of cards, each read into the CardData class its "type"
 * names. Elements without a known type are left out.
 */
public class HomeResponse extends ArrayList<CardData> {

    /**
     * Returns null when the body cannot be read.
     */
    public static HomeResponse parse(String json) {
        try {
            Gson gson = BaseApiManager.getGson();
            HomeResponse home = new HomeResponse();
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                // Gson reads an unknown type name as null, and a missing type field also gives
                // null; both lead to a skip below.
                CardType type = gson.fromJson(element.getAsJsonObject().get("type"), CardType.class);
                Class<? extends CardData> cardClass = cardDataClass(type);
                if (cardClass == null)
                    continue;
                CardData card = gson.fromJson(element, cardClass);
                // The type is set from the value already read, so top_styles and top_categories
                // cards keep their own type even though they share a class.
                card.setType(type);
                home.add(card);
            }
            return home;
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    static Class<? extends CardData> cardDataClass(CardType type) {
        if (type == null)
            return null;
        switch (type) {
            case total_products: return ProductCountCardData.class;
            case tutorial: return TutorialCardData.class;
            case my_malls: return MyMallsCardData.class;
            case popup: return PopupCardData.class;
            case guide: return GuideCardData.class;
            case top_malls: return TopMallsCardData.class;
            case top_styles:
            case top_categories: return TopCategoriesCardData.class;
            case new_products: return NewProductsCardData.class;
            case top_products: return TopProductsCardData.class;
            case toss_feed: return TossFeedCardData.class;
            // CardType constants not listed here get no class, and their cards are skipped.
            default: return null;
        }
    }
}
