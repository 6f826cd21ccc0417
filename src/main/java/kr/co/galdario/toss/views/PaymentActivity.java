/*
 * Runs an order's payment inside a WebView. On start it either loads a payment URL delivered
 * through the intent data or POSTs the order package plus the API headers to the payment server,
 * chosen by the developer level. TossPayWebViewClient reports status links through tossPayLink:
 * Success, Fail and Cancel set RESULT_SUCCESS or RESULT_FAIL and finish, and other Status paths
 * are loaded back into the WebView. Leaving by the back key or the header back button asks for
 * confirmation, then blanks the page and finishes.
 */
package kr.co.galdario.toss.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import ian.and.lib.base.webview.BaseChromeClient;
import ian.and.lib.base.webview.BaseWebViewInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.base.TossApp;
import kr.co.galdario.toss.base.TossPayWebViewClient;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.utils.log;
import kr.co.galdario.toss.views.contents.MyTossMainFragment;
import kr.co.galdario.toss.views.orders.CartListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_payment)
public class PaymentActivity extends TossBaseFragmentActivity
{
	@ViewById(R.id.header) TossBaseHeaderView header;
	@ViewById WebView webView;
	@Extra PaymentInfoInputActivity.OrderPackage pkg;

	private Context mContext = this;

	/**
	 * Custom result codes read by whoever started this activity for a result.
	 */
	public final static int RESULT_SUCCESS = 10;
	public final static int RESULT_FAIL = 11;

	@Override
	public String screenName()
	{
		return "TOSSPayOrder";
	}

	@Override
	protected void onAfterViews()
	{
		super.onAfterViews();

		System.out.println(getClass().toString());
		header.setTitle(getString(R.string.order));
		header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same confirmation as onBackPressed: Yes blanks the page and finishes, and No
				// leaves the order open.
				new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle).setMessage(R.string.order_request_cancel_ask)
				                                                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				                                                                    {
					                                                                    @Override
					                                                                    public void onClick(DialogInterface dialog, int which)
					                                                                    {
						                                                                    loadBlank();
						                                                                    finish();
					                                                                    }
				                                                                    })
				                                                                    .setNegativeButton(R.string.no, null)
				                                                                    .setCancelable(true)
				                                                                    .show();
			}
		});

		// The order may change the MyToss and cart contents, so both are flagged for a forced
		// reload.
		MyTossMainFragment.forceReload = true;

		CartListFragment.setForceReload();

		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		// Scale 1, with overview mode and a wide viewport, starts the page zoomed to fit the
		// screen width.
		webView.setInitialScale(1);

		webView.setWebViewClient(new TossPayWebViewClient(this, delegate, new TossPayWebViewClient.TossPayWebViewClientCallback()
		{
			@Override
			public void tossPayLink(String originLink, String data)
			{
				// data is the link body, for example "Status/Cancel?<encoded JSON>": s becomes
				// "Cancel?<encoded JSON>", and errorMsgHandle receives "?<encoded JSON>". A Status
				// path that matches none of the three words is loaded as a URL.
				if (data.startsWith("Status"))
				{
					String s = data.replace("Status/", "");
					if (s.startsWith("Success"))
					{
						Toast.makeText(PaymentActivity.this, R.string.order_request_success, Toast.LENGTH_SHORT).show();
						PaymentActivity.this.setResult(RESULT_SUCCESS);
						finish();
					} else if (s.startsWith("Fail"))
					{
						Toast.makeText(PaymentActivity.this, R.string.order_request_fail, Toast.LENGTH_SHORT).show();
						PaymentActivity.this.setResult(RESULT_FAIL);
						finish();
					} else if (s.startsWith("Cancel"))
					{
						s = s.replaceFirst("Cancel", "");
						errorMsgHandle(s);
						PaymentActivity.this.setResult(RESULT_FAIL);
						finish();
					} else
					{
						webView.loadUrl(s);
					}
				} else
				{
					Toast.makeText(PaymentActivity.this, "Unknown Error:" + data, Toast.LENGTH_SHORT).show();
					PaymentActivity.this.setResult(RESULT_FAIL);
					finish();
				}
			}
		}));

		webView.setWebChromeClient(new BaseChromeClient(delegate));

		// The mixed-content and third-party-cookie APIs used there exist only from Lollipop (API
		// 21).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			setCookieSettingForLolipop();
		}

		String url = getIntent().getDataString();

		// When data is present it never falls back to startPayment: a URL that fails isPaymentUrl
		// leaves the WebView empty.
		if (url != null && url.length() != 0 )
		{
			url = url.replace("tosspaylink://Status/", "");
			if (isPaymentUrl(url))
			{
				webView.loadUrl(url);
			}
		} else
		{
			startPayment();
		}
	}

	/**
	 * Expects a URL-encoded JSON object, optionally prefixed with "?". Codes 1 to 6 map to
	 * specific messages, and other codes add none. Failed items are read only when a code is
	 * present and are joined in parentheses, so ["A","B"] appends "(A, B)". An empty message or
	 * any parse error falls back to the generic failure toast.
	 */
	public void errorMsgHandle(String queryData)
	{
		try
		{
			// An input such as "?" alone is too short to hold a JSON object, so the generic
			// message is shown.
			if (queryData == null || queryData.length() < 2)
			{
				Toast.makeText(PaymentActivity.this, R.string.order_request_fail, Toast.LENGTH_SHORT).show();
				return;
			}

			if (queryData.startsWith("?"))
			{
				queryData = queryData.replaceFirst("\\?", "");
			}

			queryData = URLDecoder.decode(queryData, "UTF-8");

			JSONObject json = new JSONObject(queryData);

			StringBuilder msg = new StringBuilder();

			if (json.has("code"))
			{
				int code = json.getInt("code");
				switch (code)
				{
					case 1:
						msg.append(getString(R.string.order_request_fail_time_excced));
						break;
					case 2:
						msg.append(getString(R.string.order_request_fail_crawl_fail));
						break;
					case 3:
						msg.append(getString(R.string.order_request_fail_price_changed));
						break;
					case 4:
						msg.append(getString(R.string.order_request_fail_sold_out));
						break;
					case 5:
						msg.append(getString(R.string.order_request_fail_wrong_items));
						break;
					case 6:
						msg.append(getString(R.string.order_request_fail_invalid_user));
						break;
				}

				if (json.has("fail_items"))
				{
					JSONArray ary = json.getJSONArray("fail_items");
					StringBuilder itemsSB = new StringBuilder();
					for (int i = 0; i < ary.length(); i++)
					{
						if (itemsSB.length() != 0)
						{
							itemsSB.append(", ");
						}

						String name = ary.getString(i);
						if (name.length() != 0)
						{
							itemsSB.append(name);
						}
					}

					if (itemsSB.length() > 0)
					{
						msg.append("(");
						msg.append(itemsSB);
						msg.append(")");
					}
				}
			}

			if (msg.length() != 0)
			{
				new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setMessage(msg).setCancelable(true)
				                                                                .setPositiveButton(R.string.yes, null)
				                                                                .show();
			} else
			{
				Toast.makeText(PaymentActivity.this, R.string.order_request_fail, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e)
		{
			log.error(e);
			Toast.makeText(PaymentActivity.this, R.string.order_request_fail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Splits "a=1&b=x%20y" into an ordered map {a=1, b=x y}, decoding both keys and values as
	 * UTF-8. A repeated key keeps its last value.
	 */
	public static Map<String, String> splitQuery(String query)
	{
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String[] pairs = query.split("&");

		for (String pair : pairs)
		{
			int idx = pair.indexOf("=");
			try
			{
				query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return query_pairs;
	}


	/**
	 * Handles a payment link delivered while this activity exists, using the same prefix strip and
	 * host check as onAfterViews but without starting a new payment.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		String url = intent.getDataString();

		if (url != null && url.length() != 0)
		{
			url = url.replace("tosspaylink://Status/", "");
			if (isPaymentUrl(url))
			{
				webView.loadUrl(url);
			}
		}

	}

	/**
	 * A link from outside is loaded only when it is a page of the payment server that startPayment
	 * posts to (production, staging or prestage).
	 */
	boolean isPaymentUrl(String url)
	{
		Uri uri = Uri.parse(url);
		return "https".equals(uri.getScheme()) && uri.getHost() != null && uri.getHost().matches("pay(-staging|-prestage)?\\.storefront\\.example");
	}

	/**
	 * Passed to both WebView clients in onAfterViews. It maps page start to progress 0 and
	 * completion to 100, and shows a toast on load failure.
	 */
	BaseWebViewInterface delegate = new BaseWebViewInterface()
	{

		@Override
		public void onProgress(int value)
		{
			setProgressValue(value);
		}

		@Override
		public void onStart(String url)
		{
			log.info("url:" + url);
			setProgressValue(0);
		}

		@Override
		public void onFailure(int errorCode, String failingUrl, String description)
		{
			Toast.makeText(PaymentActivity.this, getString(R.string.webView_loadFail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String url)
		{

		}

		@Override
		public void onComplete(String url)
		{
			setProgressValue(100);
		}

		@Override
		public Map<String, String> getHeaders(String url)
		{
			return null;
		}


	};

	/**
	 * Level 1 selects "-staging" and level 2 "-prestage". Level 0 and any other value use the
	 * production host.
	 */
	public void startPayment()
	{
		int devLevel = TossApp.getInstance().pref.devLevel().getOr(0);
		String surfix = "";
		switch (devLevel)
		{
			case 0:
				surfix = "";
				break;
			case 1:
				surfix = "-staging";
				break;
			case 2:
				surfix = "-prestage";
				break;
		}

		String url = "https://pay" + surfix + ".storefront.example/orders/prepare";

		StringBuilder sb = new StringBuilder();

		try {
			// Builds an application/x-www-form-urlencoded body: keys and String values are
			// URL-encoded, while other values are appended with toString() unencoded.
			for (Map.Entry<String, Object> entry : pkg.toMap().entrySet())
			{

				if (sb.length() != 0)
				{
					sb.append("&");
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append("=");
				if(entry.getValue() instanceof  String)
				{
					sb.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
				} else
				{
					sb.append(entry.getValue().toString());
				}

			}
			 for (Map.Entry<String, String> entry : getAPI().getHeaders().entrySet())
			{
				if (sb.length() != 0)
				{
					sb.append("&");
				}
				// Header names have "-" replaced by "_" before encoding, so "Header-Name" is
				// posted as "Header_Name".
				sb.append(URLEncoder.encode(entry.getKey().replaceAll("-","_"), "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Sends the form as a POST body encoded in UTF-8, so the server receives the order fields
		// and header values together.
		webView.postUrl(url, EncodingUtils.getBytes(sb.toString(), "UTF-8"));
	}

	@UiThread
	void setProgressValue(int value){
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void setCookieSettingForLolipop()
	{
		// Blocks HTTP sub-resources on HTTPS pages and lets this WebView send and store
		// third-party cookies.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webView, true);
	}

	@Override
	public void onBackPressed()
	{
		// Does not call super, so back never leaves directly: only Yes blanks the page and
		// finishes.
		new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setMessage(R.string.order_request_cancel_ask)
		                                                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		                                                                {
			                                                                @Override
			                                                                public void onClick(DialogInterface dialog, int which)
			                                                                {
				                                                                loadBlank();
				                                                                finish();
			                                                                }
		                                                                })
		                                                                .setNegativeButton(R.string.no, null)
		                                                                .setCancelable(true)
		                                                                .show();
	}

	/**
	 * Both cancel paths call this before finish(), replacing the payment page with a static
	 * placeholder document.
	 */
	void loadBlank()
	{
		webView.loadDataWithBaseURL(null, "<html><body>blank</body></html>", "text/html", "UTF-8", null);
	}
}
