/*
 * Pairs a link kind from the Type enum with an id and filter parameters.
 */
package kr.co.galdario.toss.models;

import kr.co.galdario.toss.api.FilterParams;
import lombok.Data;

@Data
public class TossAppLink {
    public static enum Type {
        Home, MyToss, Search, Popups, Products, Product, Malls, Mall, MyInfo, Version,
    }
    Type type;
    String id;
    FilterParams params;
}
