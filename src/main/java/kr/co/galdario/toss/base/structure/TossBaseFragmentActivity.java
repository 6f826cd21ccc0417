/*
 * Gives every activity a shared base: a single progress indicator dialog, an app version check
 * backed by the API and preferences, Tapjoy sessions and analytics screen views tied to the
 * lifecycle, and a Facebook login flow. Facebook session events arrive through the
 * UiLifecycleHelper, which onCreate builds and each later lifecycle callback forwards to. When
 * facebookLoginMode is on, an opened session with the email permission leads to a Graph "me"
 * request and then to snsLogin, which trades the access token with the API and opens the main
 * screen. Once that flow starts the progress indicator, each of its failure and success branches
 * stops it again.
 */
package kr.co.galdario.toss.base.structure;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.tapjoy.Tapjoy;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import ian.and.lib.IanStringUtil;
import ian.and.lib.base.BaseFragmentActivity;
import ian.and.lib.base.VersionChecker;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.ApiManager;
import kr.co.galdario.toss.api.response.LoginResponse;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.TossApp_;
import kr.co.galdario.toss.models.AppVersion;
import kr.co.galdario.toss.utils.GA;
import kr.co.galdario.toss.utils.GAEventAction;
import kr.co.galdario.toss.utils.GAEventCategory;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.MainActivity_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * 
 * this class should be a base class of all the activities in this application
 *
 */
@EBean
public abstract class TossBaseFragmentActivity extends BaseFragmentActivity {
	
	/**
	 * Set while the indicator is showing; it and dialog are changed only inside the synchronized
	 * showProgress and dismissProgress.
	 */
	AtomicBoolean dialogPopup = new AtomicBoolean(false);
	Dialog dialog;
	
	private ApiManager apiManager = ApiManager.getInstance();
	public abstract String screenName();
	public ApiManager getAPI() {
		return apiManager;
	}
	
	/**
	 * Connects the inherited version check to the API and the app preferences; onCreate installs
	 * it as versionChecker.
	 */
	protected VersionChecker checker = new VersionChecker(this) {
		
		@Override
		protected void setLastConfirmVersion(Double value) {
			// The preference holds a float, so the double is narrowed before it is stored.
			TossApp_.getInstance().pref.lastConfirmedVersion().put(value.floatValue());
		}
		
		@Override
		protected VersionChecker.AppVersionInfo onVersionChecking() {
			// Any failure while fetching or parsing, including a null version from the API, is
			// logged and makes the result null instead of a partly filled AppVersionInfo.
			VersionChecker.AppVersionInfo newCheck = new VersionChecker.AppVersionInfo();
			try {
				AppVersion ver = getAPI().getVersion(null);
				TossApp_.getInstance().setVersion(ver);
				
				newCheck.available = Double.valueOf(ver.getAvailable());
				newCheck.current = Double.valueOf(ver.getCurrent());
				newCheck.link = ver.getStoreUrl();
				// Besides being returned in link, the store URL is also kept in preferences.
				TossApp.getInstance().pref.edit().storeLink().put(ver.getStoreUrl()).apply();
			} catch (Exception e) {
				log.error(e);
				newCheck = null;
			}
			return newCheck;
		}
		
		@Override
		protected void init() {}
		
		@Override
		protected double getLastConfirmVersion() {
			// The stored float is read back through its decimal string, so a skipped 1.1 gives 1.1.
			return Double.valueOf(String.valueOf(TossApp_.getInstance().pref.lastConfirmedVersion().get()));
		}
	};
	
	/**
	 * Only while this is true does onSessionStateChange react to Facebook session changes;
	 * otherwise the callback arrives and is ignored.
	 */
	protected boolean facebookLoginMode = false;
	public final String[] FB_PERMISSIONS = new String[] {"public_profile", "email"};
	/**
	 * Delivered through uiHelper, so session changes reach onSessionStateChange only once onCreate
	 * has built the helper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	@Override
	public void startProgress(String message, boolean isCancelable) {
		super.startProgress(message, isCancelable);
	}
	
	public void startProgress() {
		startProgress(false);
	}
	
	/**
	 * The UiThread annotation moves the call onto the main thread; REUSE runs it in place when the
	 * caller is already there instead of posting it.
	 */
	@UiThread(propagation=UiThread.Propagation.REUSE)
	public void startProgress(boolean isCancelable) {
		showProgress(isCancelable);
	}
	
	@UiThread(propagation=UiThread.Propagation.REUSE)
	@Override
	public void stopProgress() {
		dismissProgress();
	}
	
	/**
	 * dialogPopup lets only one indicator show at a time. A second call while one is showing is
	 * ignored, so its isCancelable flag has no effect.
	 */
	private synchronized void showProgress(boolean isCancelable) {
		if(!dialogPopup.get()) {
			dialogPopup.set(true);
			// Any dialog still held is dismissed before a fresh one is built.
			if(dialog != null) {
				synchronized (dialog) {
					dialog.dismiss();
					dialog = null;
				}
			}
			
			dialog = new Dialog(this, R.style.indicator);
			
			ProgressBar progress = new ProgressBar(this);
			CircularProgressDrawable drawable = new CircularProgressDrawable.Builder(this)
					.color(getResources().getColor(R.color.main))
					.sweepSpeed(1)
					.style(CircularProgressDrawable.STYLE_ROUNDED)
					.build();
			progress.setIndeterminateDrawable(drawable);
			dialog.setCancelable(isCancelable);
			dialog.addContentView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.show();
		}
	}
	private synchronized void dismissProgress() {
		// Does nothing unless the flag is set, so repeated stopProgress calls have no further
		// effect.
		if(dialogPopup.get()) {
			if(dialog != null) {
				synchronized (dialog) {
					dialog.dismiss();
					dialog = null;
				}
			}
			dialogPopup.set(false);
		}
	}
	
	
	
	public void setFacebookLoginMode(boolean facebookLoginMode) {
		this.facebookLoginMode = facebookLoginMode;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// The Tapjoy session opens after the framework start and, in onStop, closes before the
		// framework stop, so it spans the visible period.
		Tapjoy.startSession();
		Tapjoy.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		Tapjoy.onActivityStop(this);
		Tapjoy.endSession();
		super.onStop();
	}
	
	private UiLifecycleHelper uiHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built first because onResume, onPause, onActivityResult, onSaveInstanceState and
		// onDestroy all call into uiHelper.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 0);
		// Status bar colouring needs API 21; older versions keep their default bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.main));
		}
		this.versionChecker = checker;
	}
	
	public boolean DoNotTracking() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// A subclass that overrides DoNotTracking to return true skips the screen-view hit;
		// screenName supplies the name reported otherwise.
		if(!DoNotTracking()) {
			GA.screenView(screenName());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	public void fbForceLogout() {
		Session session = Session.getActiveSession();
		// Only an open session has its token cleared; with no session or a closed one nothing
		// happens.
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
        }
	}
	
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if(facebookLoginMode) {
		    if (state.isOpened()) {
		    	// Without the email permission the session is closed at once, because snsLogin
		    	// cannot proceed without an address.
		    	if(!session.getPermissions().contains("email")) {
		    		Toast.makeText(this, "페이스북의 email정보를 얻는데에 실패하였습니다.", Toast.LENGTH_LONG).show();
		    		Session.getActiveSession().closeAndClearTokenInformation();
		    	} else {
		    		startProgress();
		    		log.info("logged in");
		    		// Fetches the Graph user asynchronously; the progress started above is stopped
		    		// on the error branch here or inside snsLogin.
		    		Request.newMeRequest(session, new Request.GraphUserCallback() {
		                @Override
		                public void onCompleted(GraphUser user, Response response) {
		                	if(response.getError() != null) {
		                		Toast.makeText(TossBaseFragmentActivity.this, "[Facebook fail] getUser info ", Toast.LENGTH_SHORT).show();
		                		stopProgress();
		                		Session.getActiveSession().closeAndClearTokenInformation();
		                	} else {
		                		snsLogin(user, session.getAccessToken());
		                	}
		                }
		            }).executeAsync();
		    	}
		    } else {
		    	if (state.isClosed()) {
		    		log.info("logged out");
		        }
		    }
		}
	}
	
	public void snsLogin(final GraphUser user, final String accessToken) {
		// The permission was checked earlier; this checks the returned user itself and rejects a
		// missing or empty email.
		Object email = user.getProperty("email");
		if(email != null && !IanStringUtil.isEmpty(email.toString())) {
			getAPI().facebookLogin(accessToken, new ApiResponse<LoginResponse>() {
				@Override
				public void onSuccess(LoginResponse response) {
					// getFirstLogin separates a new account from a returning one, both for the
					// analytics event and for whether MainActivity shows the tutorial.
					if(response.getFirstLogin()) {
						GA.event(GAEventCategory.AccountActivity, GAEventAction.CreateAccount, "Facebook");
					} else {
						GA.event(GAEventCategory.Login, GAEventAction.Facebook, null);
					}
					stopProgress();
					getAPI().setFacebookUserInfo(response.getEmail(), response.getToken(), accessToken, user.getId());
					// Result code 4444 is reported to the starting activity before this one
					// finishes.
					setResult(4444);
					MainActivity_.intent(TossBaseFragmentActivity.this).showTutorial(response.getFirstLogin()).start();
					finish();
				}
				
				@Override
				public void onError(ApiError error) {
					stopProgress();
					// baseErrorHandle returning false means the error was not handled there, and
					// only then is the generic network toast shown.
					if(!getAPI().baseErrorHandle(error, TossBaseFragmentActivity.this)) {
						Toast.makeText(TossBaseFragmentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(this, "페이스북의 Email정보를 얻는데에 실패하였습니다\n페이스북의 Email정보가 필요합니다", Toast.LENGTH_LONG).show();
			Session.getActiveSession().closeAndClearTokenInformation();
			stopProgress();
		}
	}
	
}
