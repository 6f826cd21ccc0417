/*
 * Fills a product list cell: a placeholder image and then a loaded image, the product name, a
 * formatted price or an unavailable label, a comma-joined list of category names, and the mall
 * name. The view fields and `formatter` are inherited from ProductCell. MyTossItemCell_ assigns
 * those views after inflation, so `bind` must only run on an inflated instance. The category text
 * comes from three trees, the styles, the tags and the event keywords, in that order, into one
 * StringBuilder.
 */
package kr.co.galdario.toss.views.cells;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.models.Category;
import kr.co.galdario.toss.models.Product;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.cell_mytoss)
public class MyTossItemCell extends ProductCell {
    public MyTossItemCell(Context context) {
        super(context);
    }

    public void bind(Product item) {
        // Sets the placeholder before starting the load, so the view does not keep an earlier
        // image until displayImage finishes.
        imageView.setImageResource(R.drawable.ic_launcher); //초기화
        ImageLoader.getInstance().displayImage(item.getImage(), imageView);
        nameTextView.setText(item.getProductName());

        // 가격
        if (!item.isAvailable()) {
            priceTextView.setText(getContext().getString(R.string.unavailable));
        } else {
            // Uses the inherited formatter and appends the currency string from resources after
            // the number.
            String moneyString = formatter.format(item.getProductPrice());
            priceTextView.setText(moneyString + getContext().getString(R.string.won));
        }


        // Category
        StringBuilder categoryStr = new StringBuilder();
        // Styles add names from up to three levels, depth-first, with each parent before its
        // children: style A with child B, which has child C, followed by style D, gives "A, B, C,
        // D".
        if(item.getStylesTree() != null) {
            for(Category depth1 : item.getStylesTree()) {
                // A separator is added only when the builder already has text, so there is never a
                // leading comma; this check also joins names across the three trees.
                if(categoryStr.length() != 0) categoryStr.append(", ");
                categoryStr.append(depth1.getName());
                for(Category depth2 : depth1.getChildren()) {
                    if(categoryStr.length() != 0) categoryStr.append(", ");
                    categoryStr.append(depth2.getName());
                    for(Category depth3 : depth2.getChildren()) {
                        if(categoryStr.length() != 0) categoryStr.append(", ");
                        categoryStr.append(depth3.getName());
                    }
                }
            }
        }
        // Tags and event keywords skip their top level and add only second-level names: a tag
        // group T with children x and y adds "x, y".
        if(item.getTagsTree() != null) {
            for(Category depth1 : item.getTagsTree()) {
                for(Category depth2 : depth1.getChildren()) {
                    if(categoryStr.length() != 0) categoryStr.append(", ");
                    categoryStr.append(depth2.getName());
                }
            }
        }
        if(item.getEventKeywordsTree() != null) {
            for(Category depth1 : item.getEventKeywordsTree()) {
                for(Category depth2 : depth1.getChildren()) {
                    if(categoryStr.length() != 0) categoryStr.append(", ");
                    categoryStr.append(depth2.getName());
                }
            }
        }

        // The text is still set below even when empty, so a hidden view never keeps earlier text.
        if(categoryStr.length() == 0) {
            categoryTextView.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.VISIBLE);
        }
        categoryTextView.setText(categoryStr.toString());
        // A null mall name clears the field instead of leaving the previous value.
        if(item.getMallName() != null) mallNameTextView.setText(item.getMallName().trim());
        else mallNameTextView.setText("");
    }

    /**
     * 카테고리의 자식이 있을경우 리프까지 탐색
     */
    @Override
    String findLastCategoryName(Category category) {
        // Follows only the first child at each level until a node has null or empty children:
        // A→[B→[C], D] returns "C". Nothing in `bind` calls it.
        List<Category> children = category.getChildren();
        if(children == null || children.size() == 0) {
            return category.getName();
        } else {
            return findLastCategoryName(children.get(0));
        }
    }

}
