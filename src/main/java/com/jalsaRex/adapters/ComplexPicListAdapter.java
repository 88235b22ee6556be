/*
 * Feeds a list view with one row per element of the public data vector, in vector order. getView
 * reuses a ComplexPicListItem when one is handed back, or builds a new one. It then sets the row's
 * texts, its two optional buttons and button images, and its picture from the element.
 */
package com.jalsaRex.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsaRex.Data.ui.ComplexPicListData;
import com.jalsaRex.Data.ui.ComplexPicListItem;

import java.util.Vector;

public class ComplexPicListAdapter extends BaseAdapter {
    public Vector<ComplexPicListData> data = new Vector<ComplexPicListData>();
    /**
     * Handed only to rows that getView builds fresh; recycled rows keep whatever listener they
     * were built with.
     */
    private ComplexPicListItem.OnBtnClickedListener listener = null;
    
    public void setOnButtonClickedListener(ComplexPicListItem.OnBtnClickedListener l){
        listener = l;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the element; the element is read from data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplexPicListData d = data.elementAt(position);
        ComplexPicListItem item = null;
        if(convertView != null)
        {
            // The cast assumes every recycled view came from this adapter; the row is
            // re-initialised with this element's texts.
            item = (ComplexPicListItem)convertView;                
            item.init(d.id, d.title, d.subTitle, null);
        }
        else
        {
            item = new ComplexPicListItem(parent.getContext(), d.id, d.title, d.subTitle, null, listener);
        }
        if(d.showBtn1 || d.showBtn2)
        {
            item.showButtonArea(true);
            item.showButton(0,d.showBtn1);
            item.showButton(1,d.showBtn2);
        }
        else
        {
            item.showButtonArea(false);
        }
        // With a file image, a held picture wins; otherwise the zoomed file is loaded, and if that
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
        
        item.setButtonImage(0,d.imgBtn1);
        item.setButtonImage(1,d.imgBtn2);
        return item;
    }

}
