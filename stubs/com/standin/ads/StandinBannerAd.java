// Stand-in for an outside ad network's banner: no network is reached. It is always loaded and
// shows as a plain placeholder strip in AdMgr's layout, at the top or bottom that TopAd sets.
package com.standin.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.AdMgr;
import com.engine.BannerAdObj;

public class StandinBannerAd extends BannerAdObj {
	private final AdMgr mgr;
	private TextView view = null;
	private boolean top = false;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;

	public StandinBannerAd(AdMgr mgr, int weight) {
		super(weight);
		this.mgr = mgr;
	}

	@Override
	public boolean IsReady() {
		return true;
	}

	@Override
	public boolean IsBannerShowed() {
		return view != null;
	}

	@Override
	public void Show(boolean show) {
		if (show && view == null) {
			view = new TextView(mgr.context);
			view.setText("AD");
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.BLACK);
			view.setBackgroundColor(Color.rgb(0xf2, 0xc1, 0x2e));
			mgr.layout.addView(view, params());
		} else if (!show && view != null) {
			mgr.layout.removeView(view);
			view = null;
		}
	}

	@Override
	public void TopAd(boolean top, int width) {
		this.top = top;
		this.width = width;
		if (view != null) {
			view.setLayoutParams(params());
		}
	}

	private RelativeLayout.LayoutParams params() {
		int height = (int) (50 * mgr.context.getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return lp;
	}
}
