/*
 * Shows the mobile carrier's products (code 10086) on one ViewPager page. It binds a
 * ProductAdapter to the list. A tap re-reads the tapped record from Keys.GmccList and opens
 * Dialog_input_charge_number with its fields.
 */
package cn.garnolix.datastore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.normetix.ui.SipHome;
import com.normetix.utils.Log;

import org.json.JSONObject;

public class ShopListFragmentGmcc extends SherlockFragment implements SipHome.ViewPagerVisibilityListener {

	    private static final String THIS_FILE = "Shop";

	    ListView list;

	    /**
	     * Set to true the first time the page becomes visible.
	     */
	    boolean alreadyLoaded = false;
	    
	    ProductAdapter myAdapter;
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View contextView = inflater.inflate(R.layout.shop, container, false);

	        list = (ListView) contextView.findViewById(R.id.listView);
	        
	        // Building the adapter reloads all three shared Keys lists, not just this carrier's.
	        myAdapter = new ProductAdapter(getActivity(),10086);// 移动	        
	        list.setAdapter(myAdapter);
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					int iProduct = 0;
					String sOperator = "";
					String sProductCode = "";
					double SalePrice = 0;
					double Deductions = 0;
					StringBuilder builder = new StringBuilder();
					
					// 产品数据：面值，产品编码，运营商，价格，抵扣
		        	builder.append(Keys.GmccList.get(position));

					// On a parse error, fields after the failing key stay at 0 or "", and the
					// dialog still opens with them.
					try {
						JSONObject jsonObject = new JSONObject(builder.toString());
						iProduct = jsonObject.getInt("Product");
						sProductCode = jsonObject.getString("ProductCode");
						sOperator = jsonObject.getString("Operator");
						SalePrice = jsonObject.getDouble("SalePrice");
						Deductions = jsonObject.getDouble("Deductions");
					} catch (Exception e) {
						Log.v(THIS_FILE, "解释 Agent Json数据出错");
						e.printStackTrace();
					}

					// 电信10000，联通10010，移动10086
					Dialog_input_charge_number Mob_Dialog = new Dialog_input_charge_number(
									getActivity(), 10086, sOperator, iProduct,
									sProductCode, SalePrice, Deductions);
					// The dialog is given operator code 10086 as a fixed value, not the record's
					// OpCode.
					Mob_Dialog.show();
				}
	        });
	        
	        return contextView;
	    }	    
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        
	    }
	    
	    /**
	     * Called by the SipHome pager; only the change to visible is logged and recorded.
	     */
	    public void onVisibilityChanged(boolean visible) {
	        if (visible) {
	        	Log.i(THIS_FILE, "切换页面：onVisibilityChanged");
	        	
	            if (!alreadyLoaded) {	            	
	                alreadyLoaded = true;
	            }
	        }
	    }
	    
}
