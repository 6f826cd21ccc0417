/*
 * Holds a page of toss items, their total, and per-category counts, extending the empty Response
 * base.
 */
package kr.co.galdario.toss.api.response;

import java.util.List;

import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.TossItem;
import lombok.Data;

@Data
public class TossesResponse extends Response {
    List<TossItem> toss;
    Integer total;
    List<Category> categoryCounts;
}
