/*
 * Model for popup notices. The outer card's items are Popup entries, and each entry is a card in
 * its own right, a row in the ORMLite popups table and Serializable. Only Popup maps to
 * PopupCard_, and the outer card returns null from both view methods. Callers use isExpiredItem to
 * drop popups whose expiry day has already begun in UTC.
 */
package kr.co.galdario.toss.models.card;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kr.co.galdario.toss.views.cards.Card;
import kr.co.galdario.toss.views.cards.PopupCard_;
import lombok.Data;

@Data
public class PopupCardData extends CardData<PopupCardData.Popup>{
    public enum PositionGroup{
        top,
        bottom
    }

    @DatabaseTable(tableName = "popups")
    @Data
    public static class Popup extends CardData<Object> implements Serializable{
        /**
         * Static and shared by every Popup instance. The block below sets it to UTC, so the parsed
         * dates do not depend on the device time zone.
         */
        static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        static {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        @DatabaseField(id = true)
        Integer id;
        String imageUrl;
        String startDate;
        String expiry;
        String title;
        String link;
        String text;
        String linkText;
        PositionGroup position;
        Integer order;

        /**
         * Defaults are empty strings, the title "공지사항", the top position, order 1000 and type
         * popup. startDate and expiry stay null, so a freshly built Popup counts as expired until
         * expiry is set.
         */
        public Popup() {
            super();
            this.id = 0;
            this.imageUrl = "";
            this.title = "공지사항";
            this.link = "";
            this.text = "";
            this.linkText = "";
            this.position = PositionGroup.top;
            this.order = 1000;
            this.type = CardType.popup;
        }

        @Override
        public Class getCardClass() {
            return PopupCard_.class;
        }

        @Override
        public Card buildCardView(Context context) {
            return PopupCard_.build(context);
        }

        /**
         * True once the current time passes UTC midnight at the start of the expiry day, or when
         * expiry is missing or cannot be parsed.
         */
        public boolean isExpiredItem() {
            boolean isExpired;
            if (this.expiry == null) {
                return true;
            }
            try {
                Date expire = format.parse(this.expiry);

                if(System.currentTimeMillis() > expire.getTime()) {
                    isExpired = true;
                } else {
                    isExpired = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                isExpired = true;
            }

            return isExpired;
        }
    }

    @Override
    public Class getCardClass() {
        return null;
    }

    @Override
    public Card buildCardView(Context context) {
        return null;
    }
}
