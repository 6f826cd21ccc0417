/*
 * Answer row that reuses FAQGroupCell's text binding but is laid out from cell_faq_child.
 */
package kr.co.galdario.toss.views.cells.faq;

import android.content.Context;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.cell_faq_child)
public class FAQChildCell extends FAQGroupCell {
    public FAQChildCell(Context context) {
        super(context);
    }
}
