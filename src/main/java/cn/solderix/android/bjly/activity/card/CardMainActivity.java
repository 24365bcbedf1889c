/*
 * Lists cards for sale. onCreate shows whatever the local card database holds, then requests the
 * list from the cardList service. A successful reply replaces every cached row with the new cards
 * and redraws the list, so the next launch starts from this data. A reply whose result is null or
 * not successful leaves the cached list on screen and shows a network toast. Tapping a row opens
 * CardOrderActivity with that CardInfo, and the adapter draws name, price and description and
 * loads the picture asynchronously.
 */
package cn.solderix.android.bjly.activity.card;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.database.LocalCardListDatabase;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.CardInfo;
import cn.solderix.android.bjly.protocol.xml.CardListXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;

/**
 * 畅游卡商城：先显示本地缓存的卡列表，再向服务器取（SOAP cardList）并更新缓存；点一张卡去下单
 */
public class CardMainActivity extends BaseListActivity {

	/**
	 * The only request code sent; the callback does not check it.
	 */
	private static final int REQUEST_CARD_LIST = 0;
	/**
	 * Category value sent both in the request body and at the end of the sign.
	 */
	private static final int CLASS_ALL = 0;

	private CardListAdapter mAdapter;
	private LocalCardListDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_main_layout);
		((TextView) findViewById(R.id.title_content)).setText(getTitle());
		mAdapter = new CardListAdapter(this);
		setListAdapter(mAdapter);
		db = LocalCardListDatabase.getInstance(this);
		// Cached rows are shown first so the list is not blank while the request runs; an empty
		// cache shows the empty view.
		showCards(getCachedCards());
		getCardList();
	}

	/**
	 * Reads every row into a CardInfo by column name and closes the cursor after the loop; an
	 * empty table gives an empty list.
	 */
	private ArrayList<CardInfo> getCachedCards() {
		ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
		Cursor cursor = db.selectAll();
		while (cursor.moveToNext()) {
			CardInfo card = new CardInfo();
			card.topicId = cursor.getInt(cursor.getColumnIndex(LocalCardListDatabase.KEY_TOPIC_ID));
			card.topicName = cursor.getString(cursor.getColumnIndex(LocalCardListDatabase.KEY_TOPIC_NAME));
			card.topicCat = cursor.getString(cursor.getColumnIndex(LocalCardListDatabase.KEY_TOPIC_CAT));
			card.price = cursor.getFloat(cursor.getColumnIndex(LocalCardListDatabase.KEY_PRICE));
			card.imgUrl = cursor.getString(cursor.getColumnIndex(LocalCardListDatabase.KEY_IMG_URL));
			card.indate = cursor.getString(cursor.getColumnIndex(LocalCardListDatabase.KEY_INDATE));
			card.gcardTopicDesc = cursor.getString(cursor.getColumnIndex(LocalCardListDatabase.KEY_GCARD_TOPIC_DESC));
			cards.add(card);
		}
		cursor.close();
		return cards;
	}

	/**
	 * Takes an untyped list because parser data comes back as Object items; the empty view follows
	 * whether the list has items.
	 */
	private void showCards(ArrayList<?> cards) {
		mAdapter.setData(cards);
		findViewById(R.id.empty_view).setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void getCardList() {
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);
		// The category number is appended to the sign text as its decimal digits, here "0".
		String sign = XmlRequestUtil.createSign("YOUR_PARTNER_SECRET" + "YOUR_AA_CLIENT_ID" + "9000" + timestamp + CLASS_ALL);
		String param = XmlRequestUtil.buildRequestXml(XmlRequestUtil.buildXmlHeader(xmlHeader, sign),
				XmlRequestUtil.buildRequetCardListFrom(CLASS_ALL));
		startWebServiceRequest("http://api.example/api/", "cardList", "http://api.example/api/server.php?wsdl",
				param, true, REQUEST_CARD_LIST);
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		XmlParser parser = new CardListXmlParser();
		parser.parse(result);
		XmlResult xmlResult = parser.getResult();
		// A null result counts as failure, like isSuccess false, and the cache and list are left
		// as they were.
		if (xmlResult == null || !xmlResult.isSuccess) {
			showToast(getString(R.string.network_exception));
			return;
		}
		// The cache is cleared only after a successful parse, then each card is written in reply
		// order, so the table mirrors the latest server list.
		db.deleteAllRecord();
		for (Object item : parser.getData()) {
			CardInfo card = (CardInfo) item;
			db.insertRecord(card.topicId, card.topicName, card.topicCat, card.price, card.imgUrl, card.indate,
					card.gcardTopicDesc);
		}
		showCards(parser.getData());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, CardOrderActivity.class);
		// The item is read from the adapter at the tapped position, so it matches what is shown.
		intent.putExtra("CARDINFO", (CardInfo) mAdapter.getItem(position));
		startActivity(intent);
	}

	private class CardListAdapter extends BaseListAdapter {

		public CardListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given; the fields below are then rewritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.card_list_item_layout, null);
			}
			CardInfo card = (CardInfo) getItem(position);
			((TextView) convertView.findViewById(R.id.card_name)).setText(card.topicName);
			((TextView) convertView.findViewById(R.id.card_price)).setText("¥" + card.price);
			((TextView) convertView.findViewById(R.id.desc)).setText(card.gcardTopicDesc);
			// The row's ImageView is handed to the loader each time the row is bound, so a
			// recycled row gets the new card's picture requested.
			AsyncImageLoader.AsyncSetImage((ImageView) convertView.findViewById(R.id.card_pic), card.imgUrl, 0, 0);
			return convertView;
		}
	}
}
