/*
 * Builds the settings and information page as a LinearLayout. It inflates its layout, sends every
 * button's clicks to one listener that chooses the action by view id, and fills in version,
 * contact and link text. The current send type, picture size option and city spinner come from the
 * app's DataController. init registers a listener on the shared city list so the spinner rebuilds
 * after a refresh, and destroy must be called to remove it again.
 */
package com.jalsaRex.Pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.Data.CityList;
import com.lib.toolkit.PhoneToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.lib.widgets.MyCheckBox;
import com.jalsaRex.Activites.FeedBackActivity;
import com.jalsaRex.Activites.PicSendTypeActivity;
import com.jalsaRex.Activites.RecommendActivity;
import com.jalsaRex.Activites.WebDescActivity;
import com.jalsaRex.Configure.SystemConfigure;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.UpdateController;

import java.util.ArrayList;

public class SystemPage extends LinearLayout {

	/**
	 * Set by both constructors before init runs; the btn_tj branch of the click listener reads
	 * this field rather than getContext().
	 */
	Context ctx;
	/** Registered with the app-wide city list in init and kept so destroy can remove it. */
	private CityList.onRefreshResultListener cityListListener = null;
	/**
	 * Stores the context before init, because listeners created in init read ctx.
	 */
	public SystemPage(Context context) {
		super(context);
		this.ctx = context;
		init(context);		
	}
	
	public SystemPage(Context context, AttributeSet attrs) {
        super(context, attrs);  
        this.ctx = context;
        init(context);
	}
	
	/**
	 * Must run from a constructor: inflating with attachToRoot true makes the layout's views
	 * children of this page, so every later findViewById call in this class depends on it.
	 */
	private void init(Context context){
		LayoutInflater lif = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    lif.inflate(R.layout.system, this, true);
	    
	    // One listener serves all buttons; it picks the action by comparing the clicked view's id,
	    // and an id matching no branch does nothing.
	    OnClickListener btnListener = new OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		int id = v.getId();
	    		if(id == R.id.helpBtn){
	    			Context ctx = getContext();
				    WebDescActivity.show(getContext(), ctx.getString(R.string.help),
				    		null, "http://www.photoservice.example/ad/geren/help.html", false);
	    			
	    		}else if(id == R.id.updateBtn){
	    			Context ctx = getContext();
	    			EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(ctx);
	    			UpdateController uc = (UpdateController)app.controllers.getController(UpdateController.class);
	    			// The toast appears on every press, but a new check starts only when the
	    			// controller is not already updating.
	    			Toast.makeText(ctx, ctx.getString(R.string.checkingUpdate), Toast.LENGTH_SHORT).show();
	    			if(!uc.isUpdatting())
	    				uc.checkUpdate(true, true);
	    		}else if(id == R.id.webBtn){
					SystemFunctionToolkit.showWebBrowser(getContext(), 
							"http://www.photoservice.example");
	    		}else if(id == R.id.sendOptionBtn){
	    			Context context = getContext();
	    			Intent inte = new Intent();
					inte.setClass(context, PicSendTypeActivity.class);
					context.startActivity(inte);
	    		}else if(id == R.id.tel1Btn){
	    			PhoneToolkit.makeDialTo(getContext(), "0100-55500001");
	    		}else if(id == R.id.tel2Btn){
	    			PhoneToolkit.makeDialTo(getContext(), "010055500002");
	    		}else if(id == R.id.tel3Btn){
	    			PhoneToolkit.makeDialTo(getContext(), "4000000000");
	    		}else if(id == R.id.cityRefreshBtn){
	    			Context context = getContext();
	    			EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(context);
	    			DataController dc = (DataController)app.controllers.getController(DataController.class);
		    		// The request returns at once; its result comes back through cityListListener,
		    		// which shows a toast and reloads the spinner.
		    		dc.updateCityList(false, null);
	    			Toast.makeText(context, context.getString(R.string.updattingCityList),
	    					Toast.LENGTH_SHORT).show();
	    		}else if(id == R.id.cityViewBtn){
	    			Spinner cityList = (Spinner)findViewById(R.id.cityList);
	    			// Opens the spinner's drop-down as if the user had tapped it.
	    			cityList.performClick();
	    		}else if(id == R.id.feedbackBtn){
	    			FeedBackActivity.showSystemFeedback(getContext());
	    		}else if(id == R.id.btn_tj){
	    			Intent intent = new Intent();
					intent.setClass(ctx, RecommendActivity.class);
					ctx.startActivity(intent);
	    		}
	    	}
	    };
	    Button sendTypeBtn = (Button)findViewById(R.id.sendOptionBtn);
	    sendTypeBtn.setOnClickListener(btnListener);
	    Button helpBtn = (Button)findViewById(R.id.helpBtn);
	    helpBtn.setOnClickListener(btnListener);
	    Button updateBtn = (Button)findViewById(R.id.updateBtn);
	    updateBtn.setOnClickListener(btnListener);
	    Button feedbackBtn = (Button)findViewById(R.id.feedbackBtn);
	    feedbackBtn.setOnClickListener(btnListener);
	    Button btn_tj = (Button)findViewById(R.id.btn_tj);
	    btn_tj.setOnClickListener(btnListener);
	    
	    TextView tv = (TextView)findViewById(R.id.informationText);
	    StringBuffer text = new StringBuffer("");
	    // If the package lookup fails, the version line is left out and the remaining lines are
	    // still shown.
	    try {
			PackageInfo packInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0);
			
	    	text.append("版本: ");
	    	text.append(packInfo.versionName + "\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    text.append("公司名称: 示例数据有限公司\n");
	    text.append("地址 :  示例市示例区示例路1号\n示例市示例路2号");
	    tv.setText(text);
	    
	    Button tel1 = (Button)findViewById(R.id.tel1Btn);
	    Button tel2 = (Button)findViewById(R.id.tel2Btn);
	    Button tel3 = (Button)findViewById(R.id.tel3Btn);
	    String str = "电话: 0100-55500001";
	    // Example: this string has 17 characters; index 3 is the space after the colon, so the
	    // label before it is gray and the rest, from the space to the end, is blue and underlined.
	    this.setDialBtnText(tel1, str, 3, str.length());
	    str = "传真: 0100-55500002";
	    this.setDialBtnText(tel2, str, 3, str.length());
	    str = "全国服务电话：400-000-0000";
	    // This label has seven characters before the number, so begin is 7 and the 12-character
	    // number from index 7 to length 19 is underlined.
	    this.setDialBtnText(tel3, str, 7, str.length());	    
	    tel1.setOnClickListener(btnListener);
	    tel2.setOnClickListener(btnListener);
	    tel3.setOnClickListener(btnListener);
	    
	    Button btn = (Button)findViewById(R.id.webBtn);
	    btn.setText(Html.fromHtml("网站：<u>http://www.photoservice.example</u>"));
	    btn.setOnClickListener(btnListener);
	    
	    EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(context);
	    DataController dc = (DataController)app.controllers.getController(DataController.class);
	    // Shows the stored send type as text; values with no matching string appear blank.
	    setSendTypeTextBySendType(dc.systemCfg.sendType);
		// image size
		MyCheckBox sizeCbx = (MyCheckBox)this.findViewById(R.id.picSizeCheck);
		// Each toggle writes the picture size to the shared configuration and saves it.
		sizeCbx.setOnCheckedChangeListener(new MyCheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(MyCheckBox view, boolean isChecked) {
				Log.v("mylog", "image size checked: " + isChecked);
				Context context = getContext();
		    	EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(context);
		    	DataController dc = (DataController)app.controllers.getController(DataController.class);
				// Checked means big pictures without asking, unchecked automatic; setPicSizeBox
				// treats any other size as unchecked.
				if(isChecked)
					dc.systemCfg.sendSize = SystemConfigure.PicSendSize_Big_NoAsk;
				else
					dc.systemCfg.sendSize = SystemConfigure.PicSendSize_AutoSelect;
				// Saved on every change, so the choice survives without any further step on this
				// page.
				dc.saveConfigure(true);
			}       	         	 
	 	}); 
		
		// Fills the spinner before the listener is registered, so the page shows the current names
		// even if no refresh ever arrives.
		this.setCityList();
		
		// The city list is shared across the app, so this listener stays registered, and holds
		// this page, until destroy removes it.
		dc.citiesInfo.addRefreshResultListener(cityListListener = new CityList.onRefreshResultListener(){
			@Override
			public void onCityListRefreshed(CityList cityList) {
				Context ctx = getContext();
				Toast.makeText(ctx, ctx.getString(R.string.cityListUpdated), Toast.LENGTH_LONG).show();
				// Rebuilds the adapter from the refreshed names rather than changing the old one.
				setCityList();
			}

			@Override
			public void onCityListRefreshFailed() {
				Context ctx = getContext();
				Toast.makeText(ctx, 
						ctx.getString(R.string.cityListUpdateFalied),
						Toast.LENGTH_LONG).show();
			}
			
		});
		
		Button refreshCityBtn = (Button)findViewById(R.id.cityRefreshBtn);
		refreshCityBtn.setOnClickListener(btnListener);
		Button viewCityBtn = (Button)findViewById(R.id.cityViewBtn);
		viewCityBtn.setOnClickListener(btnListener);

		LinearLayout srcLayout = (LinearLayout)findViewById(R.id.sendSrcLayout);
		// The send source row and its separator are hidden, and the update button gets the
		// bottom-rounded background drawable.
		srcLayout.setVisibility(View.GONE);
		View sp = findViewById(R.id.sprite02);
		sp.setVisibility(View.GONE);
		updateBtn.setBackgroundResource(R.drawable.bg_whiteroundrect_btm);
	}

	/**
	 * Removes the page's city list listener; the activity calls it when it is destroyed.
	 */
	public void destroy(){
		// Looks up the same DataController used in init, so the listener is removed from the list
		// it was added to.
		DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers.getController(DataController.class);
		dc.citiesInfo.removeRefreshResultListener(cityListListener);
	}

	/**
	 * Mirrors the checkbox listener: only PicSendSize_Big_NoAsk checks the box, and every other
	 * size leaves it unchecked.
	 */
	public void setPicSizeBox(DataController dc){
		MyCheckBox sizeCbx = (MyCheckBox)this.findViewById(R.id.picSizeCheck);
		if(dc.systemCfg.sendSize == SystemConfigure.PicSendSize_Big_NoAsk)
			sizeCbx.setChecked(true);
		else
			sizeCbx.setChecked(false);		
	}
	
	private void setCityList(){
		Context context = getContext();
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(context);
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		
		Spinner cityList = (Spinner)this.findViewById(R.id.cityList);
		// Clears the old adapter before setting the new one.
		cityList.setAdapter(null);
		// The name list goes straight to a new adapter, so an empty list gives an empty spinner.
		ArrayList<String> allCity =  dc.citiesInfo.getAllCityName();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, allCity);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cityList.setAdapter(adapter);
	}
	
	/**
	 * Shows desc as HTML on the button, with the part from beginUrlIndex up to endUrlIndex in blue
	 * and underlined and any text before or after it in gray. A null button does nothing, and null
	 * or empty text gives a blank label.
	 */
	private void setDialBtnText(Button button, String desc, int beginUrlIndex, int endUrlIndex){
	    if(null == button) return;
	    if(null == desc){
	    	button.setText("");
	    	return;
	    }
	    int len = desc.length();
	    if(len <= 0){
	    	button.setText("");
	    	button.setTextColor(getResources().getColor(R.color.hui));
	    	return;
	    }
	    // A begin index out of range shows the whole text in gray with nothing underlined.
	    if((beginUrlIndex < 0) || (beginUrlIndex > len)){
	    	button.setText(desc);
	    	button.setTextColor(getResources().getColor(R.color.hui));
	    	return;
	    }
	    // An end index out of range, or one not after begin, blanks the label instead.
	    if((endUrlIndex < 0) || (endUrlIndex > len) || (endUrlIndex <= beginUrlIndex)){
	    	button.setText("");
	    	button.setTextColor(getResources().getColor(R.color.hui));
	    	return;
	    }
	    
	    Context context = this.getContext();
	    Resources res = context.getResources();
	    StringBuffer sb = new StringBuffer();
	    // Example: with begin 0 no gray prefix is written and the underlined part starts the
	    // label.
	    if(beginUrlIndex > 0){
	    	sb.append("<font color=#");
	    	// The color resource value is written as hex in the font tag.
	    	sb.append(Integer.toHexString(res.getColor(R.color.hui)));
	    	sb.append(">");
	    	sb.append(desc.substring(0, beginUrlIndex));
	    	sb.append("</font>");
	    }
	    sb.append("<font color=#");
	    sb.append(Integer.toHexString(res.getColor(R.color.blue)));
	    sb.append(">");
	    sb.append("<u>");
	    sb.append(desc.substring(beginUrlIndex, endUrlIndex));
	    sb.append("</u>");
	    sb.append("</font>");
	    // A gray suffix is added only when the underlined part stops before the end; both calls in
	    // init pass the full length, so they have no suffix.
	    if(endUrlIndex < len){
	    	sb.append("<font color=#");
	    	sb.append(Integer.toHexString(res.getColor(R.color.hui)));
	    	sb.append(">");
	    	sb.append(desc.substring(endUrlIndex, len));
	    	sb.append("</font>");
	    }
	    button.setText(Html.fromHtml(sb.toString()));	    
	}
	
	/**
	 * Maps the three known send type constants to their strings; any other value clears the text.
	 */
	public void setSendTypeTextBySendType(byte sendType){
		TextView sendTypeText = (TextView)findViewById(R.id.sendTypeText);
		if(sendType == SystemConfigure.PicSendType_userSelect){
			sendTypeText.setText(getContext().getString(R.string.userSelect));
		}else if(sendType == SystemConfigure.PicSendType_sendNow){
			sendTypeText.setText(getContext().getString(R.string.sendNow));
		}else if(sendType == SystemConfigure.PicSendType_addToWaitSend){
			sendTypeText.setText(getContext().getString(R.string.addToWait));
		}else{
			sendTypeText.setText("");
		}		
	}
}
