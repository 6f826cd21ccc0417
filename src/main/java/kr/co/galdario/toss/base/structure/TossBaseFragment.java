package kr.co.galdario.toss.base.structure;

import ian.and.lib.base.BaseFragment;

import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.base.TossPref_;

import org.androidannotations.annotations.EFragment;

/**
 * This class should be a base class of all the framents in this app
 */
@EFragment
public abstract class TossBaseFragment<T extends TossBaseFragmentActivity> extends BaseFragment<T> {
	
	/**
	 * One ApiManager reference is fetched when the fragment is constructed and is shared by all
	 * its API calls.
	 */
	private ApiManager apiManager = ApiManager.getInstance();
	
	/**
	 * Subclasses must return a non-null screen name; it identifies the fragment.
	 */
	public abstract String screenName();
	
	protected ApiManager getAPI() {
		return apiManager;
	}
	
	protected TossPref_ getPref() {
		return TossApp_.getInstance().pref;
	}
	
	public boolean DoNotTracking() {
		return false;
	}
}
