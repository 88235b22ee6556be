/*
 * Shows one uploaded picture with a title and an optional subtitle, fetched from a URL through
 * XmlCacheReader. show() packs title, subtitle and url into the intent; onCreate, or
 * resumeOnRecreate after recreation, passes them to loadFromUrl, which builds the reader on first
 * use and shows a loading notice until the reader reports a file or a failure. The refresh button
 * calls reload, which reuses that reader. url, title and subTitle are saved in onSaveInstanceState
 * so the same picture loads again after recreation.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.toolkit.TemporaryFlodersOperator;
import com.lib.toolkit.XmlCacheReader;
import com.lib.widgets.NoticeView;
import com.mobclick.android.MobclickAgent;

import java.io.File;

public class UploadInfoDetail extends Activity{
	
	private TextView text_title=null;
	private TextView text_subTitle=null;
	private Button backBtn=null;
	private ImageView image=null;
	private NoticeView notice=null;
	
	
	private String url="";//这个用于图片获取
	private String title="";//这个用于在重置图片后重置Title使用
	private String subTitle="";//副标题（为空时不显示）
	
	private ImageButton refreshBtn=null;
	
	/**
	 * Built by the first loadFromUrl with that call's URL and reused afterwards, so later loads
	 * read the same URL.
	 */
	private XmlCacheReader reader=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which init calls.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
		if(savedInstanceState!=null){
			this.resumeOnRecreate(savedInstanceState);
		}else{
			Intent intent=this.getIntent();
			// show() never leaves url null: a null URL is stored as an empty string.
			url=intent.getStringExtra("url");
			this.title=intent.getStringExtra("title");
			this.subTitle=intent.getStringExtra("subtitle");
			setSubTitle(this.subTitle);
			loadFromUrl(this.title, url);
		}
	}
	
	/**
	 * 如果为空则不显示
	 * @param text
	 */
	private void setSubTitle(String text){
		// Null and empty both become "", so the saved state holds "" and the subtitle row is
		// hidden.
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
	
	
	/**
	 * 显示此Activity
	 */
	public static void show(Context context,String title,String subTitle,String url){
		Intent intent=new Intent();
		intent.setClass(context, UploadInfoDetail.class);
		intent.putExtra("title", title);
		if(url!=null){
			intent.putExtra("url",url);
		}else{
			intent.putExtra("url","");
		}
		// A null subtitle is left out; getStringExtra then returns null and setSubTitle hides the
		// row.
		if(subTitle!=null){
			intent.putExtra("subtitle", subTitle);
		}
		context.startActivity(intent);
	}
	
	private void init(){
		this.setContentView(R.layout.uploadinfo_detail);  
		
		this.text_subTitle=(TextView)this.findViewById(R.id.subText1);
		this.text_title=(TextView)this.findViewById(R.id.title);
		this.backBtn=(Button)this.findViewById(R.id.backbtn);
		this.image=(ImageView)this.findViewById(R.id.image);
		this.refreshBtn=(ImageButton)this.findViewById(R.id.refreshBtn);
		this.notice=(NoticeView)this.findViewById(R.id.noticeView);
		this.text_subTitle.setText("");
		// Hidden until setSubTitle receives non-empty text.
		this.text_subTitle.setVisibility(View.GONE);
		
		View.OnClickListener btnListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int id=v.getId();
				if(id==R.id.backbtn){
					finish();
				}else if(id==R.id.refreshBtn){
					UploadInfoDetail.this.reload();
				}
			}
		};
		this.refreshBtn.setOnClickListener(btnListener);
		this.backBtn.setOnClickListener(btnListener);
	}
	
	/**
	 * 通过Url地址载入图片，正在载入时直接返回
	 */
	private synchronized void loadFromUrl(String title,String url){
		
		// The first call creates the reader; a later call returns early while a read is running,
		// otherwise it loads again with the same reader.
		if(this.reader==null){
			this.reader=new XmlCacheReader(url,TemporaryFlodersOperator.cache);
			this.reader.setLoadResultListener(new XmlCacheReader.OnReadResultListener() {
				
				@Override
				public void OnResFileReadFinished(File resFile, String filename) {
				}
				
				@Override
				public void OnReadFailed() {
					// On failure the notice stays up without a spinner and shows the network error
					// and possible server deletion texts.
					UploadInfoDetail.this.notice.show(true);
					UploadInfoDetail.this.notice.showProgress(false);
					StringBuffer sb=new StringBuffer();
					sb.append(UploadInfoDetail.this.getString(R.string.loadFailedBecauseNetErr));
					sb.append("\n");
					sb.append(UploadInfoDetail.this.getString(R.string.picMayBeDelByServer));
					UploadInfoDetail.this.notice.setText(sb.toString());
				}
				
				@Override
				public void OnFileRead(File file,String filepath,boolean fromCache) {
					UploadInfoDetail.this.notice.showProgress(false);
					UploadInfoDetail.this.notice.show(false);
					
					// The reader reports a local file path, shown through a file URI.
					UploadInfoDetail.this.image.setImageURI(Uri.parse("file://"+filepath));
				}
			});
		}else if(this.reader.isReadding()){
			return;
		}
		
		// The old image is released and garbage collection requested before the new picture loads.
		this.image.setImageDrawable(null);
		System.gc();
		this.notice.showProgress(true);
		this.notice.setText(this.getString(R.string.loaddingPleaseWait));
		this.notice.show(true);
		this.text_title.setText(title);
		this.reader.load();
	}
	
	private void reload(){
		// Without a reader the full load path runs; otherwise the existing reader reloads, with no
		// busy check here.
		if(this.reader==null){
			this.loadFromUrl(this.title, this.url);
		}else{
			this.image.setImageDrawable(null);
			this.notice.showProgress(true);
			this.notice.setText(this.getString(R.string.loaddingPleaseWait));
			this.notice.show(true);
			this.text_title.setText(title);
			this.reader.reload();
		}
	}
	
	public void resumeOnRecreate(Bundle data){
		// Keys written by onSaveInstanceState; the picture loads again from the restored URL.
		this.url=data.getString("uid_url");
		this.title=data.getString("uid_title");
		this.setSubTitle(data.getString("uid_subtitle"));
		this.loadFromUrl(this.title, this.url);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("uid_url", this.url);
		outState.putString("uid_title",this.title);
		outState.putString("uid_subtitle", this.subTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
