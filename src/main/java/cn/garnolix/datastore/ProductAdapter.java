/*
 * Builds the rows of a carrier's product list. The product data is a single "#"-separated string
 * of JSON records read from a stored preference. Reload_Product_From_Preference splits that string
 * into three shared lists in Keys, chosen by each record's OpCode. The constructor runs that
 * reload first and then fixes the row count from the list for its carrier. getView parses the
 * record at each position again and fills a cached row. The fragments' click handlers index the
 * same Keys lists by position, so list contents and adapter rows must stay in step.
 */
package cn.garnolix.datastore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class ProductAdapter extends BaseAdapter {

	// 日志记录
	private static final String TAG = "ProductAdapter";

	// 控件集合
	static class ViewHolder {
		/**
		 * Views are found once per inflated row and kept in the row's tag, so recycled rows skip
		 * findViewById.
		 */
		TextView mProvince;
		TextView mProductName;
		TextView mSalePriceTip;
		TextView mSalePrice;
		TextView mDeductions;
		TextView mDiscountPrice;
		TextView mRecommend;
		ImageView mImageView;
	}

	/**
	 * When true, getView fills no text and only shows a gray placeholder image; set through
	 * setFlagBusy.
	 */
	private boolean mBusy = false;
	private Context mContext;
	/**
	 * Fixed from the chosen list's size at construction; any code other than 10000, 10010 or 10086
	 * leaves it 0, so the list shows no rows.
	 */
	private int mCount;
	private int OperatorCode;

	public ProductAdapter(Context context, int OpCode) {
		this.mContext = context;

		// 运营商代码：
		// 10000：电信
		// 10010：联通
		// 10086：移动
		this.OperatorCode = OpCode;

		// 数据从本地获取
		this.Reload_Product_From_Preference();

		// The reload must run before this switch, because the sizes are read from the lists it has
		// just rebuilt.
		switch (OperatorCode) {
		case 10086:// 移动
			this.mCount = Keys.GmccList.size();
			break;
		case 10000: // 电信
			this.mCount = Keys.TelList.size();
			break;
		case 10010:// 联通
			this.mCount = Keys.UniList.size();
			break;
		}

		Log.i(TAG, "运营商代码：" + OperatorCode + " 产品数：" + this.mCount);
	}

	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	@Override
	public int getCount() {

		return this.mCount;

	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the record; callers fetch the record from the Keys list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means a fresh row must be inflated; otherwise the holder stored in
		// its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mProvince = (TextView) convertView
					.findViewById(R.id.tv_Province);
			viewHolder.mProductName = (TextView) convertView
					.findViewById(R.id.tv_Product);
			viewHolder.mSalePriceTip = (TextView) convertView
					.findViewById(R.id.tv_SalePriceTip);
			viewHolder.mSalePrice = (TextView) convertView
					.findViewById(R.id.tv_SalePrice);
			viewHolder.mDeductions = (TextView) convertView
					.findViewById(R.id.tv_Deductions);
			viewHolder.mDiscountPrice = (TextView) convertView
					.findViewById(R.id.tv_DiscountPrice);
			viewHolder.mRecommend = (TextView) convertView
					.findViewById(R.id.tv_Recommend);
			viewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// These defaults are shown when the record fails to parse, e.g. a product of 0 and prices
		// of 0.0.
		int iProduct = 0;
		String sRecommend = "";
		double SalePrice = 0;
		double Deductions = 0;

		StringBuilder MT = new StringBuilder();

		// 根据运营商获取产品数据MT
		switch (this.OperatorCode) {
		case 10000: // 电信
			MT.append(Keys.TelList.get(position));
			viewHolder.mImageView
					.setImageResource(R.drawable.matte_radio_on_focused);
			break;
		case 10010:// 联通
			MT.append(Keys.UniList.get(position));
			viewHolder.mImageView
					.setImageResource(R.drawable.matte_radio_on_focused);
			break;
		case 10086:
			MT.append(Keys.GmccList.get(position));
			viewHolder.mImageView
					.setImageResource(R.drawable.matte_radio_on);
			break;
		}

		// The Operator and Province values are discarded, but a missing one still throws, leaving
		// every field after it at its default.
		try {
			JSONObject jsonObject = new JSONObject(MT.toString());
			iProduct = jsonObject.getInt("Product");
			jsonObject.getString("Operator");
			jsonObject.getString("Province");
			sRecommend = jsonObject.getString("Recommend");
			SalePrice = jsonObject.getDouble("SalePrice");
			Deductions = jsonObject.getDouble("Deductions");
		} catch (Exception e) {
			Log.v(TAG, "解释 Agent Json数据出错");
			e.printStackTrace();
		}

		if (!mBusy) {
			viewHolder.mProvince.setText("");

			// Example: 2048 shows "2G (2048M)", 1500 shows "1G (1500M)" because the integer
			// division truncates, and 512 shows "512M".
			if (iProduct >= 1024) {
				viewHolder.mProductName.setText((iProduct / 1024) + "G" + " ("
						+ iProduct + "M)");
			} else {
				viewHolder.mProductName.setText(iProduct + "M");
			}

			viewHolder.mRecommend.setText(sRecommend);
			viewHolder.mSalePrice.setText(String.valueOf(SalePrice));
			// setFlags replaces all paint flags with strike-through plus anti-alias, and the
			// setting stays on the recycled row.
			viewHolder.mSalePrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			// 右侧图片的显示
			if (Deductions > 0 && Deductions <= 10) {
				// Deductions of 5 gives the white badge and 20 the red one; 0 or less keeps the
				// carrier image set earlier.
				viewHolder.mImageView
						.setImageResource(R.drawable.discount_enable_white);
			} else if (Deductions > 10) {
				viewHolder.mImageView
						.setImageResource(R.drawable.discount_enable_red);
			}

			// Example: SalePrice 30 and Deductions 0.5 give round(2950) / 100 = 29.5, shown as
			// "￥29.5"; rounding to cents trims long binary fractions.
			if (Deductions > 0) {
				viewHolder.mSalePriceTip.setText("原价：");
				viewHolder.mDeductions.setText("省￥" + String.valueOf(Deductions));
				viewHolder.mDiscountPrice.setText("￥"
						+ (double) Math.round((SalePrice - Deductions) * 100)
						/ 100);
				viewHolder.mDiscountPrice.setTextColor(Color.RED);
			} else {
				// With no deduction, the original-price labels are blanked and the plain sale
				// price is shown in gray.
				viewHolder.mSalePriceTip.setText("");
				viewHolder.mSalePrice.setText("");
				viewHolder.mDeductions.setText("");
				viewHolder.mDiscountPrice.setTextColor(Color.GRAY);
				viewHolder.mDiscountPrice.setText("￥" + String.valueOf(SalePrice));
			}
		} else {
			// While busy, the row texts stay as the recycled view last had them.
			viewHolder.mImageView.setImageResource(R.drawable.market_gray);
		}
		return convertView;
	}

	// 产品数据从Preference里读出
	public void Reload_Product_From_Preference()
	{
		try
		{
			// Reads the whole product string stored under the key "Product" through
			// IndexActivity._instance, which must already exist.
			Keys.DTS_Product = IndexActivity._instance.Get_Preference(this.mContext,"Product");
	  
	        /** 产品数据分割到三个运营商对应的数组去 */
	        Keys.TelList.clear();                
	        // The lists are static and shared by every adapter and fragment; clearing them first
	        // keeps a reload from duplicating entries.
	        Keys.UniList.clear();                
	        Keys.GmccList.clear();  
	        
	        // 分解产品数据，并放到TelList，UniList或GmccList，以便在相应界面做显示
	        // Leading or doubled "#" produce empty segments, which are skipped.
	        String[] MyList = Keys.DTS_Product.split("#");                                
	        for (int i = 0; i < MyList.length; i++) {
	            if (MyList[i].equals(""))
	            { 
	            	continue;
            	}
	            // 分三个运营商存放
	            String OneOP = MyList[i];
	            
	            JSONObject ProductJsonObject = new JSONObject(OneOP);
	            
	            ProductJsonObject.getString("Operator");
	            
	            // Each record is sorted by its own OpCode, and the raw segment text is stored, so
	            // readers re-parse it.
	            int OpCode = ProductJsonObject.getInt("OpCode");
	            switch (OpCode) {
	                case 10000:                                                                                           
	                    Keys.TelList.add(MyList[i]);
	                    break;
	                case 10010:
	                    Keys.UniList.add(MyList[i]);
	                    break;
	                case 10086:
	                    Keys.GmccList.add(MyList[i]);
	                    break;
	                default:
	                    // A record with an unknown code is only logged and is never listed.
	                    Log.i(TAG, OpCode + ":" + MyList[i]);
	                    break;
	            }
	        }

		} catch (Exception e) {
			// A malformed segment throws out of the loop: segments before it stay in the lists,
			// and those after it are lost.
			Log.e(TAG, "Reload_Product Error：" + e.toString());
			e.printStackTrace();
		}
	}        

}
