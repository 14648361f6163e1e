/*
 * A dialog that takes a phone number for buying a data add-on package and starts payment through
 * SipHome._instance. The constructor fills the title, operator logo, price radio buttons and pay
 * buttons from its arguments. The radio group listener sets area_range, and the text watcher caps
 * input at 11 characters. onClick checks the number with CheckPhone, then hands operator, product,
 * price, deduction, phone and area_range to ChargeToPhone, or to ChargeByMCode after a second
 * dialog asks for a code.
 */
package cn.garnolix.datastore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normetix.ui.SipHome;

public class Dialog_input_charge_number extends Dialog implements View.OnClickListener{
	protected static final String TAG = "Dialog_input_charge_number";
    private Context mContext;
    private EditText Edit_PhoneNum;  
    private RadioButton SelectBtn,Radio_provinceBtn,Radio_countryBtn;
    private Button BtnPayByAlipay,BtnPayByWeiXin,BtnPayByMcode,BtnClose;
    /**
     * Operator code that picks the logo and whether the second price option is shown; only 10000,
     * 10010 and 10086 have a logo.
     */
    private int OperatorCode;
    private String gOperator;
    private int gProduct;
    private String gProductCode;
    private double gPrice;
    private String myBindPhone;
	private double gDeductions;
	/**
	 * 0 when the selected radio label starts with "全国", otherwise 1; it is passed to both charge
	 * calls.
	 */
	private int area_range=0;
	private RadioGroup RangeGroup;
	
    public Dialog_input_charge_number(Context context,int OpCode,String Operator,int Product,String ProductCode,double Price,double Deductions) {       
        super(context, R.style.dialog);
        this.mContext = context;
		this.OperatorCode=OpCode;
		this.gOperator=Operator;
        this.gProduct = Product;
		this.gProductCode = ProductCode;
		this.gPrice = Price;
		this.gDeductions=Deductions;
        setContentView(R.layout.input_charge_number);       
		Log.i(TAG,"弹出输入充值号码窗口："+Operator+",Product = "+Product+",代码："+gProductCode+"，价格："+Price+"元,红包可抵扣："+gDeductions+"元");
       
       ImageView ImgOperatorLogo = (ImageView) findViewById(R.id.imageView_tag);
	   // Other codes leave the layout's default image.
	   switch(OperatorCode){
	   		 case 10000: ImgOperatorLogo.setImageResource(R.drawable.china_tele_yellow);break;
			 case 10010: ImgOperatorLogo.setImageResource(R.drawable.china_unicom);break;
			 case 10086: ImgOperatorLogo.setImageResource(R.drawable.china_mobile);break;
			 default:break; 
	   }
	  	   
	   TextView text_msg = (TextView) findViewById(R.id.tv_pay_title);
	   // Integer division, so 2048 gives "2G (2048M)" and 1536 gives "1G (1536M)".
	   if(gProduct>=1024)
       text_msg.setText(Operator+gProduct/1024+"G ("+gProduct+"M)"+" 叠加包"); 
       else
       text_msg.setText(Operator+gProduct+"M 叠加包");   
  
	   
	   Edit_PhoneNum = (EditText) findViewById(R.id.charge_phone);
       Edit_PhoneNum.addTextChangedListener(mTextWatcher);
       Edit_PhoneNum.setHint("输入"+Operator+"手机号码");
       
	   Radio_provinceBtn = (RadioButton) findViewById(R.id.radio_province);
   	   Radio_countryBtn = (RadioButton) findViewById(R.id.radio_country);
   	   Radio_provinceBtn.setChecked(true);
   	   // Rounded to two decimals: price 10 with deduction 1.5 shows ￥8.5.
   	   Radio_provinceBtn.setText("全国流量："+"￥"+Math.round((gPrice-gDeductions)*100)/100.0);
       if(OperatorCode==10086)
       {
   	   // This option applies a 10% discount before the deduction, so price 10 and deduction 1.5
   	   // give 10*0.9-1.5 = ￥7.5.
   	   Radio_countryBtn.setText("广东省内流量："+"￥"+Math.round((gPrice*0.9-gDeductions)*100)/100.0);       	   
       }
       else{
       	   Radio_countryBtn.setVisibility(View.GONE);
       }

       RangeGroup = (RadioGroup)findViewById(R.id.RangeGroup);
   	   RangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	   	public void onCheckedChanged(RadioGroup group, int checkedId) {

		   	// The range is read from the checked button's label text, not its id, so changing a
		   	// label's wording changes area_range.
		   	int  radioButtonId = group.getCheckedRadioButtonId();
		    SelectBtn = (RadioButton)findViewById(radioButtonId);

		   	String SelectType  = SelectBtn.getText().toString();
		   	if(SelectType.startsWith("全国")) area_range = 0;
		   	else area_range = 1;
		   	Log.e(TAG, "您选择的是："+SelectType+" checkedId="+checkedId);
	   	}
   	   });
       
       //设置按钮监听
   	   BtnPayByAlipay = (Button)findViewById(R.id.btn_alipay);  	
   	   BtnPayByWeiXin = (Button)findViewById(R.id.btn_weixin);  	
   	   BtnPayByMcode = (Button)findViewById(R.id.btn_mcode);
   	   BtnClose = (Button) findViewById(R.id.btn_close);

   	   // The code-payment button appears only for products of 30 or less.
   	   if(gProduct>30)
   	   BtnPayByMcode.setVisibility(View.GONE);
   	   else
   	   BtnPayByMcode.setVisibility(View.VISIBLE);
   	   
    	BtnPayByAlipay.setOnClickListener(this);     
    	BtnPayByWeiXin.setOnClickListener(this);     
    	BtnPayByMcode.setOnClickListener(this); 
    	BtnClose.setOnClickListener(this);   	
     
    	// 设置可取消 
        setCancelable(true);   
    }
    
	   @Override  
	    public void onClick(View v)   
       {     
		   // Read once per click and captured as final, so the code dialog charges the number
		   // typed before it opened.
		   final String sPhone = Edit_PhoneNum.getText().toString().trim();	   	
		   Log.i(TAG,"充值号码："+sPhone);
           switch(v.getId())   
           {  
	           case R.id.btn_close: dismiss();break;
			   case R.id.btn_alipay: 
                    if(CheckPhone(sPhone)){	
		 		        dismiss();
                        // The bound number is stored in Keys only after CheckPhone passes.
                        Keys.BindPhone = sPhone; //绑定充值号码
                        SipHome._instance.ChargeToPhone(gOperator, String.valueOf(gProduct),gProductCode, gPrice, gDeductions, sPhone, area_range);                        
		            }
		            break;
			   case R.id.btn_weixin: dismiss();break;

		       case R.id.btn_mcode:	
                    if(CheckPhone(sPhone)){	
		 		        // The input dialog is dismissed before the code dialog opens; the new
		 		        // dialog is built on mContext, not on this dialog.
		 		        dismiss();
		   	            final EditText inputServer = new EditText(mContext);
		   	            inputServer.setHint("输入流量红包编码");
		   	            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		   	            builder.setTitle("用流量红包充值").setIcon(R.drawable.hongbao_64).setView(inputServer).setNegativeButton("取消", null);
		   	            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				   	    	public void onClick(DialogInterface dialog, int which) {   	    	    
	  				   	    	// The code is sent as typed, with no empty check; Cancel passes a
	  				   	    	// null listener and only closes.
	  				   	    	String mCode = inputServer.getText().toString();
				   	        	SipHome._instance.ChargeByMCode(gOperator, String.valueOf(gProduct),gProductCode, gPrice, gDeductions, sPhone, area_range, mCode);	  
		                     }
		                });
		   	            builder.show();
		            }
             	    break;            	   
             default:break;
           }   
       }  
              	
      /**
       * Rules are tried in order and each failure shows a toast and returns false: empty input, a
       * "17" prefix, a length other than 11 or a prefix outside 13/14/15/18, then an operator
       * lookup that differs from gOperator. "1712345678" fails on the prefix rule before length is
       * checked.
       */
      public boolean CheckPhone(String sPhone)
	   {
           boolean ret = false;		   
           
	   	   Log.i(TAG,"输入号码："+sPhone);

		   if(sPhone.equals("")){
		 	   Toast.makeText(mContext, "请输入充值手机号码", Toast.LENGTH_SHORT).show();
		   }else if(sPhone.startsWith("17")){
		   		Toast.makeText(mContext, "不支持17开头的号码", Toast.LENGTH_SHORT).show();
		   }
		   else if(sPhone.length() != 11  || !(sPhone.startsWith("13")||sPhone.startsWith("14")||sPhone.startsWith("15")||sPhone.startsWith("18")))
		    {
			    Toast.makeText(mContext, "输入的手机号码不正确", Toast.LENGTH_SHORT).show();
			}else 
			{			  
			    // Relies on getOperaterByPhonNun returning non-null, since equals is called on its
			    // result.
			    String operator = SipHome._instance.getOperaterByPhonNun(sPhone);
			    if(!operator.equals(gOperator))
			    {
			    	Toast.makeText(mContext, gOperator+"流量叠加包，请输入"+gOperator+"号码", Toast.LENGTH_LONG).show();
			    }
				else{
				      ret = true;
				}
	         }
	   
	   	 return ret;        
               
	 }

        TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;                                                                                                                                                                                    
		private int editStart ;
		
		private int editEnd ;       

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Kept so afterTextChanged can measure the full text after the edit.
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		  

		// Input past 11 characters drops the extra characters just before the cursor and puts the
		// cursor back. delete and setText fire this watcher again, but the length is then 11, so it stops.
		public void afterTextChanged(Editable s) {
			editStart = Edit_PhoneNum.getSelectionStart();
			editEnd = Edit_PhoneNum.getSelectionEnd();

			if(temp.length() > 11){
				Toast.makeText(mContext, "手机号只有11位", Toast.LENGTH_SHORT).show();
				// With 13 characters and the cursor at 13, this gives 11, so characters 11 to 13
				// are deleted and the cursor returns to 11.
				int tempSelection = editStart - (temp.length() - 11);
				s.delete(tempSelection, editEnd);
				Edit_PhoneNum.setText(s);
				Edit_PhoneNum.setSelection(tempSelection);
			}
		}

	};

      
        
}
