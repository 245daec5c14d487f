/*
 * Hosts three message tabs (accept, send, draft), each picked by a radio button, and shows the
 * matching child fragment in the fl_frament_add container. onStart looks up the buttons and builds
 * fresh fragment instances through init. onResume attaches the click listeners and shows again
 * whichever tab is checked. Both clicks and the resume check go through selectorTab, which maps
 * the 1-based tab number to a fragments index for switchFragment.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.fenmebex.ykhealthhouse.R;

public class MessageFragment extends Fragment implements View.OnClickListener {
    private RadioButton rb_accept;
    private RadioButton rb_send;
    private RadioButton rb_draft;
    private FragmentManager manager;
    private Fragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_main, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        manager = getFragmentManager();
        // The buttons are looked up through the activity's window, not through this fragment's own
        // inflated view.
        rb_accept = (RadioButton) getActivity().findViewById(R.id.rb_accept);
        rb_send = (RadioButton) getActivity().findViewById(R.id.rb_send);
        rb_draft = (RadioButton) getActivity().findViewById(R.id.rb_draft);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        rb_accept.setOnClickListener(this);
        rb_send.setOnClickListener(this);
        rb_draft.setOnClickListener(this);
        // The checks run in order, so if several buttons report checked, the last one's fragment
        // wins; with none checked, nothing is replaced.
        if (rb_accept.isChecked()) selectorTab(1);
        if (rb_send.isChecked()) selectorTab(2);
        if (rb_draft.isChecked()) selectorTab(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_accept:
                selectorTab(1);
                break;
            case R.id.rb_send:
                selectorTab(2);
                break;
            case R.id.rb_draft:
                selectorTab(3);
                break;
            default:
                break;
        }
    }

    private void init() {
        // init runs on every onStart, so each start replaces the array with new fragment
        // instances.
        fragments = new Fragment[3];
        fragments[0] = new AcceptFragment();
        fragments[1] = new SendFragment();
        fragments[2] = new DraftFragment();
        manager = getFragmentManager();
    }

    private void switchFragment(int index) {
        FragmentTransaction mTransaction = manager.beginTransaction();
        // replace swaps out whatever fl_frament_add currently holds; commit only schedules the
        // transaction, so the swap is applied asynchronously.
        mTransaction.replace(R.id.fl_frament_add, fragments[index]);
        mTransaction.commit();
    }

    public void selectorTab(int index) {
        // Numbers other than 1 to 3 match no case and change nothing.
        switch (index) {
            case 1:
                switchFragment(0);
                break;
            case 2:
                switchFragment(1);
                break;
            case 3:
                switchFragment(2);
                break;
        }
    }

}
