/*
 * Feeds a list view with one SimplePicListItem row per element of the public data vector. getView
 * reuses or builds a row. It then either shows a fixed preview drawable or resolves the element's
 * own picture. Finally it sets the addition text and the subtitle text and colour.
 */
package com.jalsaRex.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmeTra.R;
import com.jalsaRex.Data.ui.SimplePicListData;
import com.jalsaRex.Data.ui.SimplePicListItem;

import java.util.Vector;

public class SimplePicListAdapter extends BaseAdapter {
    public Vector<SimplePicListData> data = new Vector<SimplePicListData>();
    
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the element; callers read the element from data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimplePicListData d = data.elementAt(position);
        SimplePicListItem item = null;
        if(convertView != null)
        {
            // A recycled row is re-initialised with this element's texts, including the external
            // text; a new row gets them through its constructor.
            item = (SimplePicListItem)convertView;                
            item.init(d.id, d.title, d.subTitle, d.text_extern,null);
            item.setAdditionText(d.additionText);
        }
        else
        {
            item = new SimplePicListItem(parent.getContext(), d.id, d.title, d.subTitle, d.text_extern, null);
        }
        // Special rows take the fixed preview drawable and skip the picture lookup entirely; both
        // branches assign subTitleBgRes before choosing the title colour.
        if(d.bUseSpecialPic)
        {
            item.setImgResource(R.drawable.imge_preview2);
            item.subTitleBgRes = d.subTitleBgRes;
            item.setTitleSubColor(true);
        }
        else
        {
            item.subTitleBgRes = d.subTitleBgRes;
            item.setTitleSubColor(false);
            // A held picture is used first, then the zoomed file; if loading the zoomed file
            // throws, the original image file path is used instead.
            if(d.useImageFile)
            {
                if(d.pic != null && d.pic.get() != null)
                    item.setImg(d.pic.get());
                else if(d.zoomedFilePath != null)
                {
                    try{                
                        item.setImg(Uri.parse("file://" + d.zoomedFilePath));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        item.setImg(Uri.parse("file://" + d.imageFilePath));
                    }
                }
                
            }
            else
            {
                if(d.pic != null)
                    item.setImg(d.pic.get());
                else
                    item.setImg((Drawable)null);
            }
        }
        item.setAdditionText(d.additionText);
        item.setTitleSubTextAndColor(d.subTitleText);
        return item;
    }
}
