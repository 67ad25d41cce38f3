/*
 * Horizontal tab strip of equal-width text tabs: orders at index 0, map at index 1, and an
 * optional counter at index 2 that is added or removed on demand. Each tab is inflated from a
 * layout, given an upper-cased label, and forwards its click to the registered listener if one is
 * set. Selecting a tab restyles every tab as unselected, then restyles the chosen one by changing
 * its text color and bottom margin. The select methods rely on the fixed index order set by init
 * and setCounterVisible.
 */
package taxi.gps.client.core.widget.tabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import taxi.gps.client.core.R;
import taxi.gps.client.core.widget.Font;
import taxi.gps.client.core.widget.RobotoTextView;

public class TaxiHomeTab extends LinearLayout {
	private OnTabClickListener mListener;

	public TaxiHomeTab(Context context) {
		this(context, null);
	}

	public TaxiHomeTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * defStyle is ignored; delegating to the two-argument constructor means init runs exactly once
	 * for every constructor.
	 */
	public TaxiHomeTab(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public void setOnTabClickListener(OnTabClickListener l) {
		mListener = l;
	}

	public final OnTabClickListener getTabClickListener() {
		return mListener;
	}

	public void setCounterVisible(boolean isVisible) {
		if (isVisible) {
			// Three children means the counter tab already exists, so this check prevents adding a
			// duplicate; addTab appends it at index 2.
			if (getChildCount() != 3) {
				addTab(getContext().getString(R.string.home_counter),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mListener != null) {
									mListener.onCounterTabClick();
								}
							}
						});
			}
		} else {
			if (getChildCount() == 3) {
				// The counter is always the last child, so removing the last child removes it;
				// sizes are then recomputed so the two remaining tabs split the width.
				removeViewAt(getChildCount() - 1);
				updateViewSizes();
			}
		}
	}

	public void setOrdersTabTitle(CharSequence title) {
		if (getChildCount() != 0) {
			RobotoTextView textView = (RobotoTextView) getChildAt(0)
					.findViewById(R.id.view_tab_text);
			// Upper-cased the same way addTextTab labels tabs.
			textView.setText(title.toString().toUpperCase());
		}
	}

	public void selectOrdersTab() {
		if (getChildCount() >= 2) {
			View tab = getChildAt(0);
			selectTab(tab);
		}
	}

	public void selectMapTab() {
		if (getChildCount() >= 2) {
			View tab = getChildAt(1);
			selectTab(tab);
		}
	}

	public void selectCounterTab() {
		// Does nothing unless the counter tab is currently shown.
		if (getChildCount() == 3) {
			View tab = getChildAt(2);
			selectTab(tab);
		}
	}

	private void init() {
		setOrientation(HORIZONTAL);
		addTab(getContext().getString(R.string.home_orders),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onOrdersTabClick();
						}
					}
				});
		addTab(getContext().getString(R.string.home_map),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onMapTabClick();
						}
					}
				});
	}

	private void addTab(CharSequence name, OnClickListener l) {
		addTextTab(name, l);
		updateViewSizes();
	}

	private void addTextTab(CharSequence name, OnClickListener l) {
		ViewGroup container = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.view_tab, null);
		container.setOnClickListener(l);
		RobotoTextView textView = (RobotoTextView) container
				.findViewById(R.id.view_tab_text);
		textView.setText(name.toString().toUpperCase());
		// The custom typeface is applied only at runtime, not in the layout editor preview.
		if (!isInEditMode()) {
			textView.setCustomTypeface(Font.MEDIUM);
		}
		textView.setSingleLine();
		// Passing the current child count as the index appends the tab after existing ones, which
		// preserves the fixed index order.
		addView(container, getChildCount());
	}

	private void updateViewSizes() {
		// The weight sum equals the tab count and each tab gets weight 1 with zero width, so with
		// three tabs each takes one third of the width.
		setWeightSum(getChildCount());
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			params.width = 0;
			params.weight = 1.0f;
			params.height = LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			v.setLayoutParams(params);
		}
	}

	private void selectTab(View tab) {
		if (getChildCount() == 0) {
			return;
		}
		// Resetting every tab first ensures only the chosen tab looks selected.
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup viewGroup = (ViewGroup) getChildAt(i);
			changeTabAppearance(viewGroup, false);
		}
		changeTabAppearance((ViewGroup) tab, true);
	}

	private void changeTabAppearance(ViewGroup tab, boolean isSelected) {
		RobotoTextView selected = (RobotoTextView) tab
				.findViewById(R.id.view_tab_text);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selected
				.getLayoutParams();
		float margin;
		int textColor;
		if (isSelected) {
			textColor = Color.WHITE;
			margin = getResources().getDimensionPixelSize(
					R.dimen.tab_margin_selected);
		} else {
			textColor = getResources().getColor(R.color.main_color_light_blue);
			margin = getResources().getDimensionPixelSize(
					R.dimen.tab_margin_default);
		}
		// Only the bottom margin changes between states: tab_margin_selected for the chosen tab,
		// tab_margin_default for the rest.
		params.setMargins(0, 0, 0, (int) margin);
		selected.setLayoutParams(params);
		selected.setTextColor(textColor);
	}

	/**
	 * One callback per tab; onCounterTabClick can fire only while the counter tab is present.
	 */
	public interface OnTabClickListener {
		void onOrdersTabClick();

		void onMapTabClick();

		void onCounterTabClick();
	}
}
