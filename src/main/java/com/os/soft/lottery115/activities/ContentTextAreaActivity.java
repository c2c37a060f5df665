/*
 * Shows a title and a block of text passed in the launching intent's extras. The text sits inside
 * a scroll container whose margin and padding are sized from DynamicSize. The base class gets the
 * layout from getContentView. onCreate then reads the two extras, fills the text area and sets the
 * title bar, with no loader and with a back button.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;

public class ContentTextAreaActivity extends OSContentBaseActivity<Void> {

	public static String Data_Key_Title = "title";
	public static String Data_Key_Content = "content";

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
		return inflateView(R.layout.lt_common_text_area);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Callers must put both keys into the intent extras, because the bundle and its strings
		// are used without a null check.
		Bundle data = getIntent().getExtras();

		String title = data.getString(Data_Key_Title);
		String content = data.getString(Data_Key_Content);
		setText(title, content);

		titleView.setText(title);
	}

	private void setText(String title, String content) {
		TextView txt = (TextView) this.findViewById(R.id.textarea_text);
		ScrollView container = (ScrollView) this.findViewById(R.id.textarea_container);

		// The doubled medium gap serves as both the container's outer margin and its inner
		// padding, so the text sits two such widths from the parent edge; a 10px gap gives 20px
		// each, 40px in total.
		int padding = DynamicSize.getMediumGap() * 2;
		// This cast needs the container's parent to hand out MarginLayoutParams.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		params.setMargins(padding, padding, padding, padding);

		container.setPadding(padding, padding, padding, padding);

		// The size is applied as raw pixels, since DynamicSize values are passed with
		// COMPLEX_UNIT_PX.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txt.setText(content);
	}
}
