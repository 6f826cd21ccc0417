/*
 * Holds product data (name, supplier, links, image, price, three option lists, descriptions and a
 * category path); equality ignores Model fields.
 */
package kr.co.galdario.toss.models;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class TossProduct extends Model {
    Integer id;
    String productName;
    String supplierId;
    String productDetailLink;
    String productDetailLinkMobile;
    String image;
    Integer productPrice;
    List<String> productOption1;
    List<String> productOption2;
    List<String> productOption3;
    List<ProductDescription> productDescription;
    Date tiemStamp;
    List<Category> categoriesTree;
    /**
     * Starts as false rather than null.
     */
    Boolean tossed = false;

    /**
     * Has no Lombok annotation, so description has no generated getter or setter.
     */
    public static class ProductDescription {
        String description;
    }
}
