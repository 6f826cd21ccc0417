/*
 * Tree node pairing a keyword with child keywords; the two-argument constructor sets its count to
 * the children's total, while the empty constructor leaves every field null.
 */
package kr.co.galdario.toss.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Keyword extends Model implements TreeModel<Keyword>  {
    String keyword;
    Integer count;
    List<Keyword> children;

    public Keyword() {
    }

    public Keyword(String title, List<Keyword> children) {
        this.keyword = title;
        this.children = children;
        count = 0 ;
        if( children == null ) {
            this.children = new ArrayList<>();
        } else {
            // Summed once at construction, and a child with a null count throws on unboxing.
            for (Keyword item : children) {
                count += item.getCount();
            }
        }
    }

    @Override
    public String getText() {
        return keyword;
    }

    @Override
    public boolean isPlainOnly() {
        return true;
    }
}
