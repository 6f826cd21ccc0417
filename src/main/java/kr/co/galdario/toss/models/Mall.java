/*
 * Mall record read from JSON and partly stored with ORMLite in the malls table. It exposes its
 * first delivery option. It counts as valid only when its required fields are present and it is
 * not hidden, and that check runs only while the app-wide validation flag is on.
 */
package kr.co.galdario.toss.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.utils.log;
import lombok.Data;

@DatabaseTable(tableName = "malls")
@Data
public class Mall extends Model {

    /**
     * Only this key, subscribed and updateTime carry database annotations, so ORMLite stores just
     * these three columns.
     */
    @DatabaseField(id = true)
    Integer id;
    String mallName;
    /**
     * Maps the JSON key "new", a Java keyword, onto isNew.
     */
    @SerializedName("new")
    Boolean isNew;

    Boolean hidden;

    List<String> keywords;
    List<String> demographics;
    String imageUrl;
    String bannerUrl;
    Integer itemCount;
    Integer newItemCount;
    Integer todayTotalCount;
    /**
     * 평균가격
     */
    Integer averageProductPrice;
    /**
     * 배송옵션
     */
    List<DeliveryOption> deliveryOptions;
    /**
     * 예외타입
     */
    Integer exceptionType;

    /**
     * 구독
     */
    @DatabaseField
    Boolean subscribed = false;
    /**
     * 토스페이 지원 쇼핑몰 여부
     */
    Boolean tossPayMall = false;

    String summary;

    List<String> event;

    @DatabaseField
    Date updateTime = new Date();

    public DeliveryOption getDeliveryOption() {
        // Returns null for a missing or empty list, so callers must check the result.
        if( deliveryOptions == null || deliveryOptions.size() == 0)
            return null;
        else
            return deliveryOptions.get(0);
    }

    public Mall() {

    }

    public Mall(Integer id, String mallName) {
        this.id = id;
        this.mallName = mallName;
    }

    public void updateTime() {
        updateTime = new Date();
    }

    @Override
    public boolean isValid() {
        if( TossApp.MODEL_VALIDATION_CHECK ) {
            try {
                // Throws on the first null field, and hidden is among them, so unboxing it on the
                // next line can't fail.
                nullCheck(id, mallName, hidden, isNew, imageUrl, itemCount, newItemCount, todayTotalCount, keywords, demographics, deliveryOptions, summary);
                if (hidden) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                log.error(e);
                return false;
            }
        }
        return true;
    }
}
