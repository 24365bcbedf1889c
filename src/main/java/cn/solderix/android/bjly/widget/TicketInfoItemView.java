/*
 * Shows one ticket product as a row of text views inside this LinearLayout. The constructor stores
 * the product and adds the inflated item layout as the only child. init() must be called after
 * that, because it finds each view by id among those children and fills it from the product.
 * Buy-button clicks go to a static listener that every instance shares, so the listener set last
 * serves all rows.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.xml.ResourceInfo;

public class TicketInfoItemView extends LinearLayout {

	/**
	 * The constructor replaces this default object, so init() always reads the product passed in.
	 */
	private ResourceInfo.Product mProduct = new ResourceInfo.Product();
	View convertView;

	/**
	 * Static, so one assignment reaches every ticket row, including rows created earlier.
	 */
	protected static OnBuyTicketListener mOnBuyTicketListener;
	protected OnShowNoticeListener mOnShowNoticeListener;

	public TicketInfoItemView(Context context, ResourceInfo.Product product) {
		super(context);

		mProduct = product;

		// Inflated with a null parent, so layout_ attributes on the item layout's root are not
		// applied when it is added below.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.ticket_info_item_layout, null);
		addView(convertView);
	}

	public void init() {
		TextView ticketName = (TextView) findViewById(R.id.ticket_name);
		ticketName.setText(mProduct.productName);

		String ticketTypeString = null;

		// A ticketType of 1 gives the adult label and 0 the child label. Any other value leaves
		// the string null, and the type view shows no text.
		if (mProduct.ticketType == 1) {
			ticketTypeString = "成人票";
		} else if (mProduct.ticketType == 0) {
			ticketTypeString = "儿童票";
		}

		TextView ticketType = (TextView) findViewById(R.id.ticket_type);
		ticketType.setText(ticketTypeString);

		TextView ticketIsRealName = (TextView) findViewById(R.id.ticket_is_real_name);
		// The real-name marker is shown only when isTrue is exactly 1, and removed from layout
		// otherwise.
		if (mProduct.isTrue == 1) {

			ticketIsRealName.setVisibility(VISIBLE);
		} else {

			ticketIsRealName.setVisibility(GONE);
		}

		TextView ticketRetailPrice = (TextView) findViewById(R.id.ticket_retail_price);
		ticketRetailPrice.setText(String.valueOf(mProduct.retailPrice));

		TextView ticketSalesPrice = (TextView) findViewById(R.id.ticket_sales_price);
		ticketSalesPrice.setText(String.valueOf(mProduct.salesPrice));

		TextView buyTicket = (TextView) findViewById(R.id.buy_ticket);
		buyTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after init() still receives
				// clicks.
				if (mOnBuyTicketListener != null) {
					mOnBuyTicketListener.onClick(v);
				}
			}
		});

		TextView ticketCostinclude = (TextView) findViewById(R.id.ticket_cost_include);
		ticketCostinclude.setText(mProduct.costInclude);

		TextView ticketImportantInfo = (TextView) findViewById(R.id.ticket_important_info);
		ticketImportantInfo.setText(mProduct.importInfo);

		TextView ticketPfnerInfo = (TextView) findViewById(R.id.ticket_pfner_info);
		ticketPfnerInfo.setText(mProduct.pfnerInfo);



		TextView ticketUsedNotice = (TextView) findViewById(R.id.ticket_used_notice);
		ticketUsedNotice.setText(mProduct.usedInfo);
	}


	private SpannableStringBuilder buildTextViewString(String header,
			Spanned body) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(body);
		// Colours characters 0 to 5 of body orange. A body shorter than five characters makes
		// setSpan throw IndexOutOfBoundsException.
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_color_orange)), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	public void setOnShowNoticeClickListener(OnShowNoticeListener listener) {

		mOnShowNoticeListener = listener;
	}

	/**
	 * 点击购票的事件回调
	 * 
	 * @param listener
	 */
	public static void setOnBuyTicketClickListener(OnBuyTicketListener listener) {

		mOnBuyTicketListener = listener;
	}

	/**
	 * Receives the buy view that was clicked. The view does not carry the product.
	 */
	public interface OnBuyTicketListener {

		public void onClick(View v);
	}

	public interface OnShowNoticeListener {

		public void onClick(View v);
	}
}
