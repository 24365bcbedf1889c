/*
 * Shows the signed-in user's shopping cart, keeps track of which cart items are selected, shows
 * the total for those items and opens an order screen for them. Cart contents, count changes,
 * deletions and product details all go through signed XML web-service requests; every reply comes
 * back to onWebServiceCallback and is told apart by its request code. The selection map, keyed by
 * cart item id, is the shared state behind the amount text, the select-all checkbox, each row's
 * checkbox and whether the settlement button can be used. Any change to the selection or to a
 * count must be followed by setAmountToText and resolveToPay, and usually by resolveSignalChecked,
 * so that these stay in step.
 */
package cn.solderix.android.bjly.activity.shoppingcart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.ticket.ProductDetailActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.ShoppingCartOrderProducts;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ShoppingCartXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.SlideLeftableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Single list screen: the list is filled by ShoppingCartAdapter, and the bottom bar shows the
 * selected total, a select-all checkbox and the settlement button.
 */
public class ShoppingCartActivity extends BaseListActivity implements View.OnClickListener {
	private ListView mListView;
	private CheckBox totalCheckBox;
	private TextView settlementAmount;
	private TextView goodsSettlementAmount;
	private TextView saveAmount;
	private TextView toSettlement;

	private LinearLayout mEmptyView;
	private TextView emtpyTextView;
	private static final String TAG = "ShoppingCartActivity";
	/**
	 * Request codes send each web-service reply to its branch in onWebServiceCallback; they only
	 * need to differ from one another.
	 */
	private static final int REQUEST_GET_CART_LIST = 4;
	private static final int REQUEST_CHANGE_PRODUCT_NUMBER = 5;
	private static final int REQUEST_DELETE_FROM_CART = 7;
	private static final int REQUEST_GET_NEW_CART_LIST = 8;
	private static final int REQUEST_PRODUCT_TICKET_INFO = 60;
	private static final int REQUEST_PRODUCT_ROUTE_INFO = 61;

	/**
	 * Selected cart items keyed by idInCart, so selecting the same item twice leaves one entry;
	 * totals, settlement and row checkboxes are all read from this map.
	 */
	private HashMap<Integer, ShoppingCartProduct> filterResultMap = new HashMap<Integer, ShoppingCartProduct>();
	
	private ShoppingCartAdapter mAdapter;
	/**
	 * Items currently shown in the list; every element is cast to ShoppingCartProduct wherever it
	 * is read.
	 */
	private ArrayList<Object> data = new ArrayList<Object>();
	/**
	 * Holds the latest refresh reply; its items are copied into data only when the reply is
	 * non-empty.
	 */
	private ArrayList<Object> newData = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcart_layout);

		initViews();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(getTitle());

		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		leftLayout.setOnClickListener(this);

		// hide right action bar button
		View rightButton = findViewById(R.id.action_bar_right_image);
		rightButton.setVisibility(View.INVISIBLE);

		totalCheckBox = (CheckBox) findViewById(R.id.total_check);
		// Select-all listener: checking it adds every loaded item to the selection, unchecking it
		// empties the selection, and either way the rows are redrawn so their checkboxes match.
		totalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					int length = data.size();
					for (int i = 0; i < length; i++) {
						ShoppingCartProduct product = (ShoppingCartProduct) data.get(i);
						filterResultMap.put(product.idInCart, product);
					}
					mAdapter.setData(data);
				} else {
					filterResultMap.clear();
					mAdapter.setData(data);
				}
				setAmountToText();
				resolveToPay();
			}
		});
		settlementAmount = (TextView) findViewById(R.id.settlement_amount);
		goodsSettlementAmount = (TextView) findViewById(R.id.goods_settlement_amount);
		saveAmount = (TextView) findViewById(R.id.save_amount);

		toSettlement = (TextView) findViewById(R.id.go_to_settlement);
		toSettlement.setOnClickListener(this);

		mEmptyView = (LinearLayout) findViewById(R.id.shopping_art_empty_view);
		emtpyTextView = (TextView) findViewById(R.id.empty_text);

		// A userID that cannot be parsed leaves id at 0, but the request is still sent as long as
		// both stored strings are non-empty.
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int id = 0;
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (name.length() > 0 && ID.length() > 0) {
			// First load uses REQUEST_GET_CART_LIST; onResume, which runs after onCreate, also
			// sends a REQUEST_GET_NEW_CART_LIST, so a fresh start requests the cart twice.
			getShoppingCartList(name, id, true, REQUEST_GET_CART_LIST);
		}
		
		// The adapter is attached after the load request is started, and the reply handlers then
		// call setData on it.
		mListView = getListView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mAdapter = new ShoppingCartAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Builds the header, signs it and wraps it with the cart-list body. The caller's requestCode
	 * decides which callback branch handles the reply, which is either a first load or a refresh.
	 */
	public void getShoppingCartList(String name, int id, boolean isShowDialog, int requestCode) {
		// Timestamp in whole seconds; the same string goes into the header and into the signed
		// text, so both must come from this one value.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(time);
		String safetyCode = "YOUR_SAFETY_CODE";
		String methodName = "updateproduct";
		String signStamp = "20120525165049665";
		String operCode = "9000";
		// Fixed parts come first, then timestamp, user id and name, concatenated with no
		// separators; createSign turns this text into the value carried in the header.
		String sign = safetyCode + methodName + signStamp + operCode + time + id + name;
		String rawSign = XmlRequestUtil.createSign(sign);
		String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, rawSign);
		String bodyStr = XmlRequestUtil.buildRequetGetShoppingCartListXml(id, name);
		String docXml = XmlRequestUtil.buildRequestXml(headerStr, bodyStr);
		startWebServiceRequest("http://cart.example/api/", "userCartList",
				"https://cart.example/api/server.php?wsdl", docXml, isShowDialog, requestCode);
	}

	public void changeProductNumber(String name, int id, int number, int productId, boolean isShowDialog) {
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(time);
		String safetyCode = "YOUR_SAFETY_CODE";
		String methodName = "updateproduct";
		String signStamp = "20120525165049665";
		String operCode = "9000";
		// Unlike the list request, only the cart item id follows the timestamp in the signed text;
		// the user id and name go only into the body.
		String sign = safetyCode + methodName + signStamp + operCode + time + productId;
		String rawSign = XmlRequestUtil.createSign(sign);
		String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, rawSign);
		String bodyStr = XmlRequestUtil.buildRequetChangeProductNumberXml(id, name, number, productId);
		String docXml = XmlRequestUtil.buildRequestXml(headerStr, bodyStr);
		startWebServiceRequest("http://cart.example/api/", "changeNumber",
				"https://cart.example/api/server.php?wsdl", docXml, isShowDialog, REQUEST_CHANGE_PRODUCT_NUMBER);
	}

	public void deleteFromCart(String name, int id, int productId, boolean isShowDialog) {
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(time);
		String safetyCode = "YOUR_SAFETY_CODE";
		String methodName = "updateproduct";
		String signStamp = "20120525165049665";
		String operCode = "9000";
		// Signed text ends with the user id followed by the cart item id.
		String sign = safetyCode + methodName + signStamp + operCode + time + id + productId;
		String rawSign = XmlRequestUtil.createSign(sign);
		String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, rawSign);
		String bodyStr = XmlRequestUtil.buildRequetDeleteFromCartXml(id, name, productId);
		String docXml = XmlRequestUtil.buildRequestXml(headerStr, bodyStr);
		startWebServiceRequest("http://cart.example/api/", "deleteFromCart",
				"https://cart.example/api/server.php?wsdl", docXml, isShowDialog, REQUEST_DELETE_FROM_CART);
	}

	@Override
	public void onWebServiceCallback(String response, int requestCode) {
		switch (requestCode) {
		case REQUEST_GET_CART_LIST: {
			XmlParser parser = new ShoppingCartXmlParser();
			parser.parse(response);

			XmlResult result = parser.getResult();
			// On failure the server's message is shown in the empty view, and data and the
			// selection are left as they were.
			if (!result.isSuccess) {
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				emtpyTextView.setText(result.errMsg);

			} else {
				// Here data is replaced even by an empty reply.
				data = parser.getData();
				int dataLength = data.size();
				if (dataLength == 0) {
					mListView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
					emtpyTextView.setText(getResources().getString(R.string.empty_shoppingcart));
				} else if (dataLength > 0) {
					mListView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					mAdapter.setData(data);
					
					// Every loaded item starts out selected, and only loaded items: entries of items
					// no longer in the cart are dropped.
					filterResultMap.clear();
					int length = data.size();
					for (int i = 0; i < length; i++) {
						ShoppingCartProduct product = (ShoppingCartProduct) data.get(i);
						filterResultMap.put(product.idInCart, product);
					}
				}
			
				// caculate the amount of the goods checked
				setAmountToText();
				
				// Brings the select-all checkbox in line with the selection that was just rebuilt.
				resolveSignalChecked();
				
				resolveToPay();
			}
			break;
		}
		
		case REQUEST_GET_NEW_CART_LIST: {
			XmlParser parser = new ShoppingCartXmlParser();
			parser.parse(response);

			XmlResult result = parser.getResult();
			if (!result.isSuccess) {
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				emtpyTextView.setText(result.errMsg);

			} else {
				// Unlike the first load, an empty refresh does not replace data, so the old items
				// stay in memory while the empty view is shown.
				newData = parser.getData();
				int dataLength = newData.size();
				if (dataLength == 0) {
					mListView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
					emtpyTextView.setText(getResources().getString(R.string.empty_shoppingcart));
				} else if (dataLength > 0) {
					mListView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					data = newData;
					mAdapter.setData(data);
					
					// As on first load, exactly the items of the new list are selected.
					filterResultMap.clear();
					int length = data.size();
					for (int i = 0; i < length; i++) {
						ShoppingCartProduct product = (ShoppingCartProduct) data.get(i);
						filterResultMap.put(product.idInCart, product);
					}
				}
				// Sizes differ only when the empty branch kept the old data; the selection is then
				// emptied, so the total becomes 0 and settlement is disabled.
				if (dataLength != data.size()) {
					filterResultMap.clear();
				}
				// caculate the amount of the goods checked
				setAmountToText();
				
				resolveSignalChecked();
				
				resolveToPay();
			}
			break;
		}
		
		case REQUEST_DELETE_FROM_CART: {
			// Deletion replies are not run through a parser; only the isSuccess field is read and
			// compared with the text "true".
			String isSuccess = XmlRequestUtil.getFieldValue(response, "isSuccess");
			if (isSuccess.equals("true")) {
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
				String name = preference.getString("name", "");
				String ID = preference.getString("userID", "");
				int id = 0;
				try {
					id = Integer.valueOf(ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (name.length() > 0 && ID.length() > 0) {
					// Reload without a dialog on the first-load code, so the list is rebuilt from
					// the server and every remaining item is selected again.
					getShoppingCartList(name, id, false, REQUEST_GET_CART_LIST);
				}
			} else {
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		case REQUEST_PRODUCT_TICKET_INFO: {
			XmlParser parser = new ProductInfoXmlParser();
			parser.parse(response);
			XmlResult result = parser.getResult();
			if (!result.isSuccess) {
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), 0).show();
			} else {
				ArrayList<Object> datas = parser.getData();
				// Only the first parsed product is used; a successful reply with no data does
				// nothing.
				if (datas != null && datas.size() > 0) {
					ProductInfo productInfo = (ProductInfo) datas.get(0);
					
					Intent intent = new Intent(this, ProductDetailActivity.class);
					intent.putExtra("ProductInfo", productInfo);
					startActivity(intent);
				} 
			}
			break;
		}
		// Same handling as the ticket branch, but opens the route detail screen.
		case REQUEST_PRODUCT_ROUTE_INFO: {
			XmlParser parser = new ProductInfoXmlParser();
			parser.parse(response);
			XmlResult result = parser.getResult();
			if (!result.isSuccess) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), 0).show();
			} else {
				ArrayList<Object> datas = parser.getData();
				if (datas != null && datas.size() > 0) {
					ProductInfo productInfo = (ProductInfo) datas.get(0);
					
					Intent intent = new Intent(this, RouteDetailActivity.class);
					intent.putExtra("ProductInfo", productInfo);
					startActivity(intent);
				} 
			}
			break;
		}
		}
	}

	/**
	 * Sums count times retail price over selected items only; for example 3 at 10.5 and 1 at 20
	 * give 51.5, and an empty selection gives 0.
	 */
	private float cacluateAmount() {
		float amount = 0;
		Set<Map.Entry<Integer, ShoppingCartProduct>> entrySet = filterResultMap.entrySet();
		Iterator<Map.Entry<Integer, ShoppingCartProduct>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ShoppingCartProduct> entry = iterator.next();
			int key = entry.getKey();
			ShoppingCartProduct product = entry.getValue();
			float tempAmount = product.number * product.retailPrice;
			amount += tempAmount;
		}
		return amount;
	}
	
	
	/**
	 * Both labels always show the same figure, which is the float printed after the currency sign,
	 * e.g. "￥51.5".
	 */
	private void setAmountToText() {
		float amount = cacluateAmount();
		settlementAmount.setText("￥" + String.valueOf(amount));
		goodsSettlementAmount.setText("￥" + String.valueOf(amount));
	}

	private void resolveTotalChecked() {
		if (filterResultMap.size() == data.size()) {
			totalCheckBox.setChecked(true);
		} else {
			totalCheckBox.setChecked(false);
		}
	}

	/**
	 * Checking the box while everything is selected and the list is non-empty fires the select-all
	 * listener, which adds every item again and redraws the rows.
	 */
	private void resolveSignalChecked() {
		if (filterResultMap.size() == data.size() && data.size() != 0) {
			totalCheckBox.setChecked(true);
		}
		if (filterResultMap.size() < data.size()) {
			// To uncheck select-all without clearing the items that are still selected, the
			// listener is removed first and then attached again; the new listener behaves exactly
			// like the one set in initViews.
			totalCheckBox.setOnCheckedChangeListener(null);
			totalCheckBox.setChecked(false);
			totalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						int length = data.size();
						for (int i = 0; i < length; i++) {
							ShoppingCartProduct product = (ShoppingCartProduct) data.get(i);
							filterResultMap.put(product.idInCart, product);
						}
						mAdapter.setData(data);
					} else {
						filterResultMap.clear();
						mAdapter.setData(data);
					}
					setAmountToText();
					resolveToPay();
				}
			});
		}
	}
	
	/**
	 * The settlement button accepts taps and gets its active background only while at least one
	 * item is selected.
	 */
	private void resolveToPay() {
		if (filterResultMap.size() > 0) {
			toSettlement.setClickable(true);
			toSettlement.setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_ticket_rectangle_background));
		} else {
			toSettlement.setClickable(false);
			toSettlement.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_background_grey));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left: {
			finish();
			break;
		}
		case R.id.go_to_settlement: {
			// Copies the selected items in the map's iteration order, which need not match the
			// list order, and passes them to the order screen under "ORDER".
			ArrayList<ShoppingCartProduct> orderProductList = new ArrayList<ShoppingCartProduct>();
			Set<Map.Entry<Integer, ShoppingCartProduct>> entrySet = filterResultMap.entrySet();
			Iterator<Map.Entry<Integer, ShoppingCartProduct>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, ShoppingCartProduct> entry = iterator.next();
				ShoppingCartProduct product = entry.getValue();
				orderProductList.add(product);
			}
			ShoppingCartOrderProducts orderProducts = new ShoppingCartOrderProducts();
			orderProducts.productList = orderProductList;
			Intent intent = new Intent(this, ShoppingCartOrderActivity.class);
			intent.putExtra("ORDER", orderProducts);
			startActivity(intent);
			break;
		}
		}
	}
	
	
	/**
	 * Caches a row's child views in the row's tag so that a recycled row does not look them up
	 * again.
	 */
	public static class ViewHolder {
		public CheckBox mfilterCheckBox;
		public TextView mProductName;
		public ImageView mDeclineButton;
		public TextView mProductNumber;
		public ImageView mAccureButton;
		public LinearLayout dateLayout;
		public TextView mGoTime;
		public TextView mRetailPrice;
		public TextView mStockNumber;
	}

	/**
	 * Inner class, so rows read and change the activity's selection map and data list directly.
	 */
	public class ShoppingCartAdapter extends BaseListAdapter {

		private Context mContext;

		public ShoppingCartAdapter(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.slide_left_shoppingcart_layout, null);
				holder.mfilterCheckBox = (CheckBox) convertView.findViewById(R.id.filter_checkbox);
				holder.mProductName = (TextView) convertView.findViewById(R.id.product_name);
				holder.mDeclineButton = (ImageView) convertView.findViewById(R.id.number_decline);
				holder.mProductNumber = (TextView) convertView.findViewById(R.id.product_number);
				holder.mAccureButton = (ImageView) convertView.findViewById(R.id.number_accrue);
				holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.date_layout);
				holder.mGoTime = (TextView) convertView.findViewById(R.id.go_time_text);
				holder.mRetailPrice = (TextView) convertView.findViewById(R.id.product_retail);
				holder.mStockNumber = (TextView) convertView.findViewById(R.id.product_stock_number);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row still has the previous item's listener; it is removed first so that
			// setting the checkbox state below cannot change the selection for the wrong item.
			holder.mfilterCheckBox.setOnCheckedChangeListener(null);
			final ShoppingCartProduct product = (ShoppingCartProduct) getItem(position);
			holder.mProductName.setText(product.productName);
			holder.mProductNumber.setText(String.valueOf(product.number));
			// Route items (category 2) show the departure date area and ticket items (category 1)
			// hide it.
			if (product.categoryId == 2) {
				holder.dateLayout.setVisibility(View.VISIBLE);
			} else if (product.categoryId == 1) {
				holder.dateLayout.setVisibility(View.GONE);
			}
			holder.mGoTime.setText(product.goTime);
			holder.mRetailPrice.setText("￥" + String.valueOf(product.retailPrice));
			holder.mStockNumber.setText(String.valueOf(product.stockNumber) + "件");
			holder.mfilterCheckBox.setChecked(false);
			// The row checkbox only mirrors whether the item's idInCart is in the selection map.
			if (filterResultMap.containsKey(product.idInCart)) {
				holder.mfilterCheckBox.setChecked(true);
			} else {
				holder.mfilterCheckBox.setChecked(false);
			}

			SlideLeftableView slideView = (SlideLeftableView) convertView;
			// A recycled row may still be slid open from its last item, so it is closed before it
			// is reused.
			slideView.restoreScroll();
			SlideLeftableView.ExtraData extraData = new SlideLeftableView.ExtraData();
			extraData.categoryId = product.categoryId;
			// The cart item id travels in the favoriteId slot and the product serial number in
			// productId; the tap listener is given these values.
			extraData.favoriteId = product.idInCart;
			extraData.productId = product.productSn;
			extraData.position = position;
			slideView.setExtraData(extraData);
			slideView.setOnTapUpListener(mOnTapUpListener);
			slideView.setOnPreAndPostListener(mPreAndPostListener);

			// Count buttons read the current count from the row's text, not from the item, so
			// repeated taps build on what is shown.
			final ViewHolder holder1 = holder;
			holder.mDeclineButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String currentNumberString = holder1.mProductNumber.getText().toString();
					int currentNumber = Integer.valueOf(currentNumberString);
					// Decreasing works only on a selected row and stops at 1; for example a count
					// of 2 becomes 1, and a further tap does nothing.
					if (currentNumber > 1 && holder1.mfilterCheckBox.isChecked()) {
						currentNumber--;
						SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
						String name = preference.getString("name", "");
						String ID = preference.getString("userID", "");
						int id = 0;
						try {
							id = Integer.valueOf(ID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (name.length() > 0 && ID.length() > 0) {
							// The server update is sent first, but the text, list entry and
							// selection entry change locally right away without waiting for the
							// reply.
							changeProductNumber(name, id, currentNumber, product.idInCart, false);
						}
						holder1.mProductNumber.setText(String.valueOf(currentNumber));
						
						ShoppingCartProduct tempProduct = (ShoppingCartProduct) data.get(position);
						tempProduct.number = currentNumber;
						// The row must be selected here: setNumberToFilter reads this item's map
						// entry, and the checkbox test above ensures that entry exists.
						setNumberToFilter(product.idInCart, currentNumber);
						
						setAmountToText();
						resolveToPay();
					}
				}
			});
			
			holder.mAccureButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String currentNumberString = holder1.mProductNumber.getText().toString();
					int currentNumber = Integer.valueOf(currentNumberString);
					// Increasing is limited by the item's stock number and also needs the row to
					// be selected.
					if (currentNumber < product.stockNumber && holder1.mfilterCheckBox.isChecked()) {
						currentNumber++;
						SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
						String name = preference.getString("name", "");
						String ID = preference.getString("userID", "");
						int id = 0;
						try {
							id = Integer.valueOf(ID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (name.length() > 0 && ID.length() > 0) {
							changeProductNumber(name, id, currentNumber, product.idInCart, false);
						}
						holder1.mProductNumber.setText(String.valueOf(currentNumber));
						ShoppingCartProduct tempProduct = (ShoppingCartProduct) data.get(position);
						tempProduct.number = currentNumber;
						setNumberToFilter(product.idInCart, currentNumber);
						
						setAmountToText();
						resolveToPay();
					}
				}
			});
	
			holder.mfilterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						String currentNumberString = holder1.mProductNumber.getText().toString();
						int currentNumber = Integer.valueOf(currentNumberString);
						// Selecting stores the row's item object under its idInCart and
						// deselecting removes it; the counts read just before are not used.
						filterResultMap.put(product.idInCart, product);
					} else {
						String currentNumberString = holder1.mProductNumber.getText().toString();
						int currentNumber = Integer.valueOf(currentNumberString);
						filterResultMap.remove(product.idInCart);
					}
					
					setAmountToText();
					resolveSignalChecked();
					resolveToPay();
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Precondition: productId must already be a key in the selection map, or the entry is null
	 * when it is dereferenced.
	 */
	private void setNumberToFilter(int productId, int newNumber) {
		ShoppingCartProduct product = filterResultMap.get(productId);
		product.number = newNumber;
	}

	/**
	 * Remembers the last row slid open so that it can be closed before another row starts to
	 * slide, which keeps at most one row open at a time.
	 */
	private final SlideLeftableView.OnPreAndPostListener mPreAndPostListener = new SlideLeftableView.OnPreAndPostListener() {
		private SlideLeftableView mLastScrolledView;

		@Override
		public void OnPreScroll() {
			if (mLastScrolledView != null) {
				mLastScrolledView.restoreScroll();
			}
		}

		@Override
		public void OnAfterScroll(SlideLeftableView view) {
			mLastScrolledView = view;
		};
	};

	/**
	 * Taps on a row's content open product details, and taps on its slid-out tail ask whether to
	 * delete the item.
	 */
	private final SlideLeftableView.OnTapUpListener mOnTapUpListener = new SlideLeftableView.OnTapUpListener() {

		@Override
		public void OnContentClick(int categoryId, String productSn) {
			// Category 1 loads ticket details and category 2 loads route details; any other
			// category is ignored.
			if (categoryId == 1) {
				getProductInfoFromServer(productSn, true, REQUEST_PRODUCT_TICKET_INFO);
			} else if (categoryId == 2) {
				getProductInfoFromServer(productSn, true, REQUEST_PRODUCT_ROUTE_INFO);
			} 
			
		}

		@Override
		public void OnRightTailClick(final int categoryId, final int idInCart, final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCartActivity.this);
			builder.setTitle(getResources().getString(R.string.favorite_delete));
			builder.setPositiveButton(getResources().getString(R.string.favorite_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
					String name = preference.getString("name", "");
					String ID = preference.getString("userID", "");
					int id = 0;
					try {
						id = Integer.valueOf(ID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (name.length() > 0 && ID.length() > 0) {
						// The item is dropped from the selection straight away, while data keeps
						// it until the deletion reply triggers a reload.
						deleteFromCart(name, id, idInCart, true);	
						if (filterResultMap.containsKey(idInCart)) {
							filterResultMap.remove(idInCart);
						}
						// Redraws the rows with the current data and refreshes the total, the
						// select-all checkbox and the settlement button for the smaller selection.
						mAdapter.setData(data);
						setAmountToText();
						resolveSignalChecked();
						resolveToPay();
						
					}
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.favorite_cancel), 
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.show();
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preference = getSharedPreferences("account", MODE_PRIVATE);
		String name = preference.getString("name", "");
		String ID = preference.getString("userID", "");
		int id = 0;
		try {
			id = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (name.length() > 0 && ID.length() > 0) {
			getShoppingCartList(name, id, true, REQUEST_GET_NEW_CART_LIST);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Signed text ends with the product serial number, and requestCode decides which detail screen
	 * the reply opens.
	 */
	private void getProductInfoFromServer(String productsn, boolean isShowDialog, int requestCode) {
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(time);
		String safetyCode = "YOUR_SAFETY_CODE";
		String methodName = "updateproduct";
		String signStamp = "20120525165049665";
		String operCode = "9000";
		String sign = safetyCode + methodName + signStamp + operCode + time + productsn;
		sign = XmlRequestUtil.createSign(sign);
		
		String headerStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String bodyStr = XmlRequestUtil.buildRequetProductInfoXml(productsn);
		String docXml = XmlRequestUtil.buildRequestXml(headerStr, bodyStr);
		startWebServiceRequest("http://cart.example/api/", "productInfo",
				"https://cart.example/api/server.php?wsdl", docXml, isShowDialog, requestCode);
	}
	
}
