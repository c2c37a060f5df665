/*
 * Donation page. It lays out an instruction text and a pay button with sizes from DynamicSize, and
 * on click opens ContentCommonWebViewActivity with a title, URL and zoom flag. The URL for type 0
 * is re-read from online parameters on every accepted click, falling back to a built-in default.
 * Clicks closer together than 800 ms are dropped.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;
import com.umeng.analytics.MobclickAgent;

public class ContentDonationActivity extends OSContentBaseActivity<Void> {

	private ScrollView scrollView;
	private LinearLayout container;
	private TextView txtInstruction;
	/**
	 * Only this button gets a listener, created with type 0.
	 */
	private Button btnPay;

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_donation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		findViews();
		formatViews();
		
		btnPay.setOnClickListener(new OnDonationClickListener(0));
	}

	/*
	 * Private methods declaration
	 */

	private void findViews() {
		scrollView = (ScrollView) findViewById(R.id.donation_scrollView);
		container = (LinearLayout) findViewById(R.id.donation_container);
		txtInstruction = (TextView) findViewById(R.id.donation_instruction);
		btnPay = (Button) findViewById(R.id.donation_btnPay);
	}

	private void formatViews() {
		// The big gap drives padding and margins; the small gap, doubled, sets the button's
		// vertical padding.
		int midGap = DynamicSize.getBigGap();
		int smallGap = DynamicSize.getSmallGap();

		container.setPadding(midGap, midGap, midGap, midGap);
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView
				.getLayoutParams();
		// The scroll view's margin adds to the container padding, so content sits two big gaps
		// from the edges.
		params.setMargins(midGap, midGap, midGap, midGap);
		
		params = (ViewGroup.MarginLayoutParams) txtInstruction
				.getLayoutParams();
		params.bottomMargin = midGap;
		
		// Sizes are raw pixels, since DynamicSize returns already-scaled values.
		txtInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());

		btnPay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		btnPay.setPadding(midGap, smallGap * 2, midGap, smallGap * 2);
		
		params = (ViewGroup.MarginLayoutParams) btnPay
				.getLayoutParams();
		params.topMargin = midGap;
	}

	private String getOnlineConfig(String key, String def) {
		// Reads a MobclickAgent online parameter; null or empty values fall back to def.
		String value = MobclickAgent
				.getConfigParams(ContentDonationActivity.this, key);
		if (AlgorithmicUtils.isEmpty(value)) {
			return def;
		}
		return value;
	}

	/*
	 * Internal classes
	 */

	private class OnDonationClickListener implements View.OnClickListener {
		// 防抖间隔，如果单次操作时间太短，会被认为是抖动
		private static final long DONTATION_CLICK_INTERVAL = 800L;
		// 0：支付宝；1：财付通
		private int type;
		/**
		 * Time of the last accepted click. It starts at 0, so the first click always passes.
		 */
		private long lastClick;

		public OnDonationClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {

			// Example: a click accepted at t=1000 ms; a click at 1500 is dropped (500 < 800); a
			// click at 1800 is accepted.
			if (System.currentTimeMillis() - lastClick >= DONTATION_CLICK_INTERVAL) {
				lastClick = System.currentTimeMillis();
				// 每次点击都重新获取在线参数
				Bundle params = null;
				if (type == 0) {
					params = new Bundle();
					params.putString(
							ContentCommonWebViewActivity.Data_Key_Title,
							getString(R.string.page_donation_alipay));
					params.putString(
							ContentCommonWebViewActivity.Data_Key_Url,
							getOnlineConfig("donationAlipayUrl", "https://www.donation-site.example/donation.html"));
					// Zoom is requested only for type 0; type 1 leaves the extra unset, so the web
					// page defaults it to false.
					params.putBoolean(
							ContentCommonWebViewActivity.Data_Key_SupportZoom,
							true);
					ActivityUtils.changeActivity(ContentDonationActivity.this,
							ContentCommonWebViewActivity.class, params);
				} else if (type == 1) {
					params = new Bundle();
					params.putString(
							ContentCommonWebViewActivity.Data_Key_Title,
							getString(R.string.page_donation_tenpay));
					params.putString(
							ContentCommonWebViewActivity.Data_Key_Url,
							"https://www.tenpay.com/v2/account/pay/index.shtml?ADTAG=TENPAY_V2.CFTACCOUNT.SIDERBAR_TOP.PAY2CFT");
					ActivityUtils.changeActivity(ContentDonationActivity.this,
							ContentCommonWebViewActivity.class, params);
				}
			}
		}
	}

}
