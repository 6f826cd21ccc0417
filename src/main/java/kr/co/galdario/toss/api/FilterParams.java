/*
 * Holds serializable filter and sort criteria; Lombok @Data generates accessors, equals, hashCode
 * and toString, and every list starts empty so callers can add without null checks.
 */
package kr.co.galdario.toss.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class FilterParams implements Serializable {

  public enum SortType {
    LowPrice,
    HighPrice,
    Hot,
    UpdateTime,
    Count,
    NameAsc,
    Toss,
  }

  /**
   * Sorting starts as UpdateTime unless a setter changes it.
   */
  SortType sortType = SortType.UpdateTime;
  Integer id;
  public String queryString = null;
  /**
   * Price bounds, id and queryString are boxed and start null, unlike the defaulted fields.
   */
  Integer priceLTE;
  Integer priceGTE;

  List<Integer> baseIds = new ArrayList<Integer>();

  /**
   * Boxed, yet starts false rather than null.
   */
  Boolean isNewItem = false;
  List<String> baseMalls = new ArrayList<String>();
  List<String> baseCategories = new ArrayList<String>();
  List<String> exceptCategories = new ArrayList<String>();
  List<String> categories = new ArrayList<String>();
  List<String> baseDemographics = new ArrayList<String>();
  List<String> demographics = new ArrayList<String>();
  List<String> baseKeywords = new ArrayList<String>();
  List<String> keywords = new ArrayList<String>();
  List<String> styles = new ArrayList<String>();
  List<String> baseStyles = new ArrayList<String>();
  List<String> tags = new ArrayList<String>();
  List<String> baseTags = new ArrayList<String>();
  List<String> eventKeywords = new ArrayList<String>();
  List<String> baseEventKeywords = new ArrayList<String>();
}
