/*
 * Holds products with their total and with counts by category, style, tag and event keyword, each
 * as a Category list; @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Product;
import lombok.Data;

@Data
public class ProductsResponse {
    Integer total;
    List<Product> products;
    List<Category> categoryCounts;
    List<Category> styleCounts;
    List<Category> tagCounts;
    List<Category> eventKeywordCounts;
}
