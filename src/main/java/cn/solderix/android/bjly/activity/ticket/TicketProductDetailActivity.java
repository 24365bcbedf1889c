/*
 * An activity that implements View.OnClickListener with an empty onClick and adds nothing else to
 * BaseActivity.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.view.View;

import cn.solderix.android.bjly.base.BaseActivity;

public class TicketProductDetailActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}

}
