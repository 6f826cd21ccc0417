/*
 * Holds the category total and list; Lombok @Data adds the accessors.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.Category;
import lombok.Data;

@Data
public class CategoriesResponse {
    Integer total;
    List<Category> categories;
}
