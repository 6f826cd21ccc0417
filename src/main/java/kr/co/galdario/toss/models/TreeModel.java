/*
 * Contract for a tree node: label text, count, plain-only flag, child nodes.
 */
package kr.co.galdario.toss.models;

import java.util.List;

public interface TreeModel<T> {
    String getText();
    Integer getCount();
    boolean isPlainOnly();
    List<T> getChildren();
}
