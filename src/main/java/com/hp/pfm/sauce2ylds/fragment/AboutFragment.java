/*
 * About panel: shows the app's version name from the package manager inside the about_version
 * string, and removes itself with a slide animation when the back icon is tapped.
 */
package com.hp.pfm.sauce2ylds.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.R;

/** 关于：显示应用的版本 */
public class AboutFragment extends Fragment implements View.OnClickListener {

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		view.findViewById(R.id.about_back_imageView).setOnClickListener(this);
		// The listener makes the layout clickable, so taps on the panel stop here instead of
		// reaching views beneath it; onClick ignores them.
		view.findViewById(R.id.about_layout).setOnClickListener(this);
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.textView)).setText(getString(R.string.about_version, versionName));
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_back_imageView) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// Animations must be set before remove for them to apply to it.
			ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
			ft.remove(this);
			ft.commit();
		}
	}
}
