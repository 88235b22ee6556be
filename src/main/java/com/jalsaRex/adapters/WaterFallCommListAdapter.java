/*
 * Adapts a CommunityData list to a waterfall grid, handing cell building and refreshing to a
 * WaterFallCommViewCreator that uses the same image loader. The adapter registers itself with that
 * loader at construction. Each image event posts a message to its Handler, which calls
 * notifyDataSetChanged so visible cells are rebuilt with newly available bitmaps. finalize removes
 * the registration.
 */
package com.jalsaRex.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;

import java.util.Vector;

public class WaterFallCommListAdapter extends BaseAdapter implements ImageLoadAndDownloader.EventListener {

    private CommunityData commList;
    private LayoutInflater mLayoutinflater;
    private WaterFallCommViewCreator mViewCreator;
    private ImageLoadAndDownloader imageLoader;

    public WaterFallCommListAdapter(Context context, ImageLoadAndDownloader loader) {
        mLayoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewCreator = new WaterFallCommViewCreator(loader);
        imageLoader = loader;
        loader.addEventListener(this);
    }

    public void setData(CommunityData data) {
        this.commList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no data set yet the count is 0, so the list never asks getItem or getView, which
        // read commList without a null check.
        return commList == null ? 0 : commList.size();
    }

    @Override
    public Object getItem(int position) {
        return commList.getData(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        Vector<CommunityData.HaData> vd = commList.getData();
        if (convertView == null) {
            // No view to reuse, so a new cell is inflated; otherwise the recycled cell is
            // rewritten in place with this position's data.
            item = mViewCreator.createView(mLayoutinflater, position, vd.elementAt(position));
        }
        else {
            mViewCreator.updateView(item, position, vd.elementAt(position));
        }
        return item;
    }

    public WaterFallCommViewCreator getViewInflater(){
        return mViewCreator;
    }

    @Override
    public void onImageEvent(ImageLoadAndDownloader.ImageInfo img) {
        try {
            // Events arriving before setData are ignored, since there is nothing to redraw.
            if(commList != null )
                handler.sendEmptyMessage(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the adapter. The refresh therefore runs there, not on the thread that reports the
     * image event.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            try {
                notifyDataSetChanged();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onImageRemoved(ImageLoadAndDownloader.ImageInfo img) {
    }

    @Override
    public void onClear() {
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if(imageLoader != null)
                imageLoader.removeEventListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }
}
