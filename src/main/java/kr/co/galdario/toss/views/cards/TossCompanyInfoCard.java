/*
 * Card with no data type or behaviour of its own that shows the card_toss_company_info layout.
 */
package kr.co.galdario.toss.views.cards;

import android.content.Context;

import kr.co.galdario.toss.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.card_toss_company_info)
public class TossCompanyInfoCard extends Card {

	public TossCompanyInfoCard(Context context) {
		super(context);
	}

}
