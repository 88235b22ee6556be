/*
 * Fills the image fields of BasePicListData items as an ImageLoader finishes decoding them, then
 * asks the adapter to redraw. Items waiting for an image sit in the data map under their id.
 * loadImage and LoadImages add entries and start loads, and stopLoadImage and stopAll drop them.
 * The loader callback takes the same lock on this object, removes the finished item and stores the
 * image and thumbnail path. The list is refreshed through the handler in batches rather than once
 * per image.
 */
package com.lib.toolkit.Graphics;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.lib.Data.ui.BasePicListData;
import com.lib.toolkit.GeneralToolkit;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

/**
 * 是一个专门用于加载<br>
 * BasePicListData类图片文件信息的类<br>
 * 这个类只负责对BasePicListData的pic域<br>
 * 进行赋值<br>
 * 不对图片列表进行任何操作
 */

public class PicListImageLoader {

//////////////////////////////////////////////////////////////////////

    private BaseAdapter adapter = null;

///////////////////////////////////////////////////////////////////////////

    private HashMap<String , BasePicListData> data = new HashMap<String , BasePicListData>();

///////////////////////////////////////////////////////////////////////////

    private Handler handler = null;

///////////////////////////////////////////////////////////////////////////

    private ImageLoader loader = null;

//////////////////////////////////////////////////////////////////////////////////////

    private int cachedCount = 0;

////////////////////////////////////////////////////////////////////////////////////////

    public static final String tmpFloder = "tmpImage";

///////////////////////////////////////////////////////////////////////////////////////

    public PicListImageLoader( BaseAdapter adapter , Context con )
    {
        // Null is allowed; the handler then skips the refresh.
        this.adapter = adapter;
        // The no-argument Handler binds to the Looper of the constructing thread, so build this
        // object on the UI thread for notifyDataSetChanged to run there.
        handler = new Handler( )
        {
            @Override
            public void handleMessage(Message msg) {
                if( PicListImageLoader.this.adapter != null ) {
                    PicListImageLoader.this.adapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };

        loader = new ImageLoader( new ImageLoader.OnImageLoadFinishListener()
        {
            @Override
            public void onImageLoaded(String id , String tmpFilePath, BitmapDrawable image) {

                // A null id means nothing can be matched, so the completion is not counted.
                if( id != null ) {
                    //需要做的是更新BasePicListData中的图片资源
                    synchronized ( PicListImageLoader.this ) {

                        // This counts every callback, even one whose id was already removed by a
                        // stop call. With five queued items, the third callback resets the count
                        // and refreshes, and the fifth refreshes because the map is then empty.
                        PicListImageLoader.this.cachedCount++;

                        if (data.containsKey(id) == true) {
                            // Removing the entry means a second callback for the same id finds
                            // nothing and leaves the item alone.
                            BasePicListData tmp = data.remove(id);
                            if (tmp != null) {

                                if (tmp.pic != null )
                                    tmp.pic = null;

                                // A soft reference lets the bitmap be reclaimed under memory
                                // pressure; loadImage treats a cleared reference as needing a
                                // reload.
                                tmp.pic = new SoftReference<BitmapDrawable>(image);

                                //增加当前图片的缩略图文件路径
                                tmp.zoomedFilePath = tmpFilePath;
                            }
                        }

                        //每加载完3张或全部加载完时刷新列表
                        if( (PicListImageLoader.this.cachedCount == 3) || data.isEmpty() ) {
                            PicListImageLoader.this.cachedCount = 0;
                            // The refresh is posted with a 20 ms delay to the handler's thread
                            // instead of running on the loader's callback thread.
                            handler.sendEmptyMessageDelayed(0, 20);
                        }
                    }
                }
            }
        } );

        // Decoded images are also saved under the app folder on the storage card plus "/tmpImage".
        loader.enableCreateTmpImageAfterLoad( true , GeneralToolkit.createApplactionFloderInStorageCard (con) +  "/" + tmpFloder );
    }

//////////////////////////////////////////////////////////////////////////////

    //设置是否启用现有的缩略图文件
    public void enableToUseExistShortcut( boolean enable )
    {
        loader.enableUseExistShortcutFile( enable );
    }

    //设置缩放尺寸
    public void setScaleSize( int width , int height )
    {
        if( loader != null )
            loader.setScaleSize( width , height );
    }

    //添加一项图片加载
    public void loadImage( BasePicListData tmp )
    {
        if( tmp != null )
        {
            // The load starts only when no image is held (null or cleared reference), the path is
            // non-empty and useImageFile is set; LoadImages does not check useImageFile.
            if( (tmp.pic == null || tmp.pic.get() == null) && tmp.imageFilePath != null && tmp.imageFilePath.length() != 0 && tmp.useImageFile )
            {
                synchronized ( this )
                {
                    // An older entry for the same id is replaced by this object, so the callback
                    // updates the newest one.
                    data.remove( tmp.id );
                    data.put(tmp.id, tmp);

                    loader.loadImage(tmp.id, tmp.imageFilePath);
                }
            }
        }
    }

    public void stopLoadImage( String id )
    {
        if( id != null ) {
            // Only ids still waiting for an image are cancelled; finished ones were already
            // removed by the callback.
            if( data.containsKey( id ) == true )
            {
                synchronized ( this )
                {
                    data.remove( id );
                    loader.stopLoad( id );
                }
            }
        }
    }

     //取消加载
    public void stopAll()
    {
        synchronized ( this ) {
            data.clear();
            loader.stopAll();
        }
        System.gc();
    }

    //加载列表所有图片(并且取消之前列表的图片加载任务)
    public void LoadImages( Collection< BasePicListData > list )
    {
        if( list != null )
        {
            // The id-to-path map is built under the lock but handed to the loader after the lock
            // is released.
            HashMap< String , String > loadTmp = new HashMap< String , String >();

            synchronized ( this ) {
                //加载列表之前先结束所有当前列表的加载
                data.clear();
                // Pending callbacks for the old list find their ids gone, so they cannot write
                // into stale items.
                loader.stopAll();

                //然后重新开始新列表的加载
                for( final BasePicListData t :  list )
                {
                    //注：加里t中的图片文件信息存在，并且图片的内容为空时
                    if( (t.pic == null || t.pic.get() == null) && t.imageFilePath != null && t.imageFilePath.length() != 0 )
                    {
                        data.put( t.id ,  t );
                        loadTmp.put( t.id , t.imageFilePath );
                    }
                }
            }

            loader.LoadImages( loadTmp );
        }
    }

    /**
     * Stops any loads still running and drops the map when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if( loader != null )
            loader.stopAll();

        loader = null;
        data.clear();
        data = null;
        super.finalize();
    }
}
