/*
 * Callback for a tapped list row, given its view and adapter position.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.view.View;

public interface OnItemClickLitener
{
    void onItemClick(View view, int position);
}
