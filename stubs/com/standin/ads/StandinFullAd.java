// Stand-in for an outside ad network's full-screen (and splash) ad: no network is reached. It is
// always loaded; showing it covers AdMgr's layout with a plain placeholder, and back closes it.
package com.standin.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.AdMgr;
import com.engine.FullAdObj;

public class StandinFullAd extends FullAdObj {
	private final AdMgr mgr;
	private TextView view = null;

	public StandinFullAd(AdMgr mgr, int index, int weight) {
		super(index, weight);
		this.mgr = mgr;
	}

	@Override
	public boolean IsReady() {
		return true;
	}

	@Override
	public boolean IsShow() {
		return view != null;
	}

	@Override
	public void Show(boolean show) {
		if (!show || view != null) {
			return;
		}
		view = new TextView(mgr.context);
		view.setText("AD");
		view.setTextSize(48);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0x1a, 0x47, 0x8a));
		mgr.layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mgr.OnAdShowed();
	}

	@Override
	public void OnBackPress() {
		if (view == null) {
			return;
		}
		mgr.layout.removeView(view);
		view = null;
		mgr.OnAdClosed();
	}
}
