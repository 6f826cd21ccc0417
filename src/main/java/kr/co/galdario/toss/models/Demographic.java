/*
 * Tree node pairing a demographic label with child nodes; its count is the sum of its children's
 * counts when it is built.
 */
package kr.co.galdario.toss.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Demographic extends Model implements TreeModel<Demographic> {
    String demographic;
    Integer count;
    List<Demographic> children;

    public Demographic(String title, List<Demographic> children) {
        this.demographic = title;
        this.children = children;
        count = 0 ;
        if( children == null ) {
            this.children = new ArrayList<>();
        } else {
            // The sum is taken once here, so later changes to children don't update it, and a
            // child with a null count fails on unboxing.
            for (Demographic item : children) {
                count += item.getCount();
            }
        }
    }

    @Override
    public String getText() {
        return demographic;
    }

    @Override
    public boolean isPlainOnly() {
        return true;
    }
}
