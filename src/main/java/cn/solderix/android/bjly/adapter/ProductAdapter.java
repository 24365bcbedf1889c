/*
 * Binds products to ticket rows that show a name, two prices and a picture; the product data and
 * getItem come from BaseListAdapter. Pictures go through AsyncImageLoader. A bitmap returned at
 * once is shown directly; otherwise a placeholder is shown, and the loader callback later finds
 * the matching ImageView in mListView by its URL tag.
 */
package cn.solderix.android.bjly.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.Product;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;

import java.util.ArrayList;

public class ProductAdapter extends BaseListAdapter{
	
	private ArrayList<Product> mProductList;
	private Context mContext;
	/**
	 * Kept so the image callback can search the list's current rows by tag.
	 */
	private ListView mListView;
	
	public ProductAdapter(Context context,ListView pListView){ 
		super(context);
		mContext = context;
		mListView =pListView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if(convertView==null){
			holder =new ViewHolder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.ticket_item_view, null);
			holder.ticket_hot = (ImageView)convertView.findViewById(R.id.ticket_hot);
			holder.ticket_pic = (ImageView)convertView.findViewById(R.id.ticket_pic);
			holder.ticket_title = (TextView)convertView.findViewById(R.id.ticket_title);
			holder.shop_price   = (TextView)convertView.findViewById(R.id.shop_price);
			holder.marcket_price = (TextView)convertView.findViewById(R.id.marcket_price);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder)convertView.getTag();
		}
		
		Product mProduct =(Product) getItem(position);
		holder.ticket_title.setText(mProduct.productName);
		holder.shop_price.setText("¥" + mProduct.retailPrice);
		// The market price is struck through next. OR-ing the flag into the paint's existing flags
		// means reapplying it on a recycled row changes nothing.
		holder.marcket_price.setText("¥"+ mProduct.salesPrice);
		// 设置删除线
		holder.marcket_price.getPaint().setFlags(holder.marcket_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		String url =mProduct.picUrl;
		if(StringUtil.isNotEmpty(url)){
			// Tagging the view with its URL lets the callback skip a row recycled for another
			// product before the download finished, because findViewWithTag no longer finds that
			// row under the old URL.
			holder.ticket_pic.setTag(url);
			Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
					if (imageDrawable != null && imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			});
			if (bitmap != null) {
				holder.ticket_pic.setImageBitmap(bitmap);
			} else {
				holder.ticket_pic.setImageResource(R.drawable.scenic_pic_default);
			}
		} else {
			// Clearing the tag stops a late callback for this row's previous URL from replacing
			// the placeholder.
			holder.ticket_pic.setTag(null);
			holder.ticket_pic.setImageResource(R.drawable.scenic_pic_default);
		}
		return convertView;
	}
	
	private static class ViewHolder{
        ImageView ticket_hot;
        ImageView ticket_pic;
        TextView ticket_title;
        TextView shop_price;
        TextView marcket_price;
	}

}
