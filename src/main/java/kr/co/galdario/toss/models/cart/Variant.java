package kr.co.galdario.toss.models.cart;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One purchasable combination of option values of a product.
 */
@Data
public class Variant implements Serializable {
    Integer id;
    Integer price;
    Boolean inStock = true;
    String optionsText;
    List<VariantOption> options;

    /**
     * One chosen value: the option it belongs to, the value's id and its display text.
     */
    @Data
    public static class VariantOption implements Serializable {
        Integer optionId;
        Integer id;
        String value;

        /**
         * The display value, as the option spinner shows it.
         */
        @Override
        public String toString() {
            return value;
        }
    }
}
