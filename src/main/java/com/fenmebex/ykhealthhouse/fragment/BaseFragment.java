package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the family-record pages. A subclass builds its page in createView; the page is kept in
 * view for the subclass's later use.
 */
public abstract class BaseFragment extends Fragment {

	/** The page built by the last createView call. */
	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = createView(inflater, container, savedInstanceState);
		return view;
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
