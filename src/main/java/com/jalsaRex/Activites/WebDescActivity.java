/*
 * Shows a web page in a WebView under a title bar whose title and optional subtitle come from the
 * Intent. Callers use the static show(), which packs the extras. onCreate reads them only after
 * init() has inflated the layout and looked up the views, because the views must exist before any
 * text is set. A missing or empty url leaves the WebView blank, and the back button only finishes
 * the activity.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evmeTra.R;
import com.mobclick.android.MobclickAgent;

/**
 * 网页说明界面（帮助、版权声明、公告详情），在WebView中显示指定网址
 */
public class WebDescActivity extends Activity{
	
	private TextView text_title=null;
	private TextView text_subTitle=null;
	private Button backBtn=null;
	private WebView webView=null;
	
	/**
	 * These hold the raw extras, so url and title are null when a launcher leaves the key out.
	 * subTitle is normalised to an empty string by setSubTitle.
	 */
	private String url="";
	private String title="";
	private String subTitle="";
	/** show()的最后一个参数，公告详情时为true */
	private boolean isNotice=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before init() calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init() is what assigns text_title, text_subTitle and webView, so it has to run before
		// the extras are applied.
		init();
		Intent intent=this.getIntent();
		this.url=intent.getStringExtra("url");
		this.title=intent.getStringExtra("title");
		this.subTitle=intent.getStringExtra("subtitle");
		this.isNotice=intent.getBooleanExtra("isNotice",false);
		this.text_title.setText(this.title==null?"":this.title);
		setSubTitle(this.subTitle);
		// This skips loading both for a missing extra and for the empty string that show() puts in
		// place of a null url.
		if(this.url!=null&&this.url.length()!=0){
			this.webView.loadUrl(this.url);
		}
	}
	
	/**
	 * 显示此Activity
	 * @param title 标题
	 * @param subTitle 副标题，为空时不显示
	 * @param url 网页地址
	 * @param isNotice 是否为公告详情
	 */
	public static void show(Context context,String title,String subTitle,String url,boolean isNotice){
		Intent intent=new Intent();
		intent.setClass(context, WebDescActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url==null?"":url);
		// When the subtitle is null it is left out entirely. getStringExtra then returns null in
		// onCreate, and setSubTitle hides the view just as it would for an empty string.
		if(subTitle!=null){
			intent.putExtra("subtitle", subTitle);
		}
		intent.putExtra("isNotice", isNotice);
		context.startActivity(intent);
	}
	
	private void init(){
		this.setContentView(R.layout.web_notice);
		
		this.text_title=(TextView)this.findViewById(R.id.title);
		this.text_subTitle=(TextView)this.findViewById(R.id.subText1);
		this.backBtn=(Button)this.findViewById(R.id.backbtn);
		this.webView=(WebView)this.findViewById(R.id.webView1);
		
		// Links open inside this view instead of the browser.
		this.webView.setWebViewClient(new WebViewClient());
		
		this.backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 如果为空则不显示
	 */
	private void setSubTitle(String text){
		// GONE, not INVISIBLE, so the title bar reserves no room for an empty subtitle.
		if(text==null||text.length()==0){
			this.subTitle="";
			this.text_subTitle.setText("");
			this.text_subTitle.setVisibility(View.GONE);
		}else{
			this.subTitle=text;
			this.text_subTitle.setText(text);
			this.text_subTitle.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so every pause call follows a matching
		// resume call.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
