package kr.co.galdario.toss.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.models.cart.CartItem;
import kr.co.galdario.toss.models.cart.Variant;
import kr.co.galdario.toss.utils.log;
import lombok.Data;

@DatabaseTable(tableName = "products")
@Data
public class Product extends Model {

    /**
     * Only id, tossed and updateTime are stored in the products table. The other fields are not
     * columns.
     */
    @DatabaseField(id = true)
    Integer id;
    String productName;
    String mallName;
    Integer mallListId;
    String image;
    String productDetailLink;
    String productDetailLinkMobile;
    /**
     * 0 means sold out.
     */
    Integer productPrice;
    /**
     * 토스페이 지원 상품 여부
     */
    Boolean tossPayProduct = false;
    /**
     * False once the product can no longer be bought.
     */
    boolean available = true;
    Date updatedAt;

    List<Category> stylesTree;
    List<Category> tagsTree;
    List<Category> eventKeywordsTree;

    /**
     * Sent by GET /product/{id} only.
     */
    List<Option> options;
    List<Variant> variants;

    @DatabaseField
    Boolean tossed = false;

    @DatabaseField
    Date updateTime = new Date();

    /**
     * Local cart state, kept when the product travels inside a serialized cart container.
     */
    Boolean cartChecked = true;
    List<CartItem> cartItems;

    public Product() {

    }

    public void updateTime() {
        updateTime = new Date();
    }

    /**
     * Updated within the last day.
     */
    public boolean isUpdatedItem() {
        return updatedAt != null && System.currentTimeMillis() - updatedAt.getTime() < 24 * 60 * 60 * 1000;
    }

    public int getOptionCase() {
        return options == null ? 0 : options.size();
    }

    /**
     * Options keyed by their position.
     */
    public Map<Integer, Option> getOptionsMap() {
        Map<Integer, Option> map = new HashMap<>();
        for (int i = 0; i < getOptionCase(); i++)
            map.put(i, options.get(i));
        return map;
    }

    /**
     * The values of the option that some variant offers together with every selected value of the
     * other options, in variant order and without repeats.
     */
    public List<Variant.VariantOption> selectableOptionValues(Integer optionId, List<Variant.VariantOption> selected) {
        List<Variant.VariantOption> values = new ArrayList<>();
        if (variants == null)
            return values;

        for (Variant variant : variants) {
            Variant.VariantOption value = null;
            boolean matches = true;
            for (Variant.VariantOption s : selected) {
                if (!optionId.equals(s.getOptionId()) && !variant.getOptions().contains(s))
                    matches = false;
            }
            for (Variant.VariantOption o : variant.getOptions()) {
                if (optionId.equals(o.getOptionId()))
                    value = o;
            }
            if (matches && value != null && !values.contains(value))
                values.add(value);
        }
        return values;
    }

    /**
     * The variant made of exactly the selected values, or null while an option is still unchosen.
     */
    public Variant findVariant(List<Variant.VariantOption> selected) {
        if (variants == null)
            return null;

        for (Variant variant : variants) {
            if (variant.getOptions().size() == getOptionCase() && selected.containsAll(variant.getOptions()))
                return variant;
        }
        return null;
    }

    @Override
    public boolean isValid() {
        // With the check turned off, every product is valid.
        if (TossApp.MODEL_VALIDATION_CHECK) {
            try {
                nullCheck(id, productName, mallName, mallListId, image, productPrice);
                return true;
            } catch (Exception e) {
                log.error(e);
                return false;
            }
        }
        return true;
    }

    /**
     * The page link: the mobile one, or the desktop one when there is none.
     */
    @Override
    public String toString() {
        return productDetailLinkMobile == null || productDetailLinkMobile.length() == 0 ? productDetailLink : productDetailLinkMobile;
    }
}
