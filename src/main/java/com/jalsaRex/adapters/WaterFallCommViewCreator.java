/*
 * Fills one waterfall cell: a background picture or a camera placeholder, a distance label, title
 * text with name and sale price, and a direction arrow toward the item. Picture state comes from
 * the shared ImageLoadAndDownloader, keyed by the item's image URL. The caller's own position,
 * given through setLocation, drives the arrow. createView inflates the cell layout and passes it
 * to updateView, which the list adapter also calls directly on recycled cells, so updateView sets
 * each part it touches on every call.
 */
package com.jalsaRex.adapters;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;
import com.jalsaRex.Toolkit.StringToolkit_Photo;
import com.jalsaRex.widgets.ImageRelativeLayout;
import com.jalsaRex.widgets.ImageViewExt;

public class WaterFallCommViewCreator {
    private ImageLoadAndDownloader imgDownloader;
    private Drawable imgLoadding;
    private Drawable imgPreview;
    /**
     * Zero means no location yet; the arrow stays hidden while either coordinate is 0.
     */
    private float mLatitude = 0;
    private float mLongitude = 0;

    public WaterFallCommViewCreator(ImageLoadAndDownloader imgDownloader){
        if(imgDownloader == null)
            throw new NullPointerException("param imgDownloader is null !");
        this.imgDownloader = imgDownloader;
    }

    public void setLocation(float latitude, float longidute){
        mLatitude = latitude;
        mLongitude = longidute;
    }

    public View createView(LayoutInflater layoutinflater, int position, CommunityData.HaData item) {
        View   view = layoutinflater.inflate(R.layout.layout_waterfall_comm, null);
        updateView(view, position, item);
        return view;
    }

    public void updateView(View view, int position, CommunityData.HaData item) {


        Resources res = view.getResources();
        StringBuffer text = new StringBuffer();
        text.delete(0, text.length());

        //get resource if necessary
        if (imgPreview == null) {
            // Both drawables are loaded once, on the first update, and reused for every later
            // cell.
            imgPreview = res.getDrawable(R.drawable.icon_camera);
        }
        if (imgLoadding == null) {
            imgLoadding = res.getDrawable(R.drawable.img_loadding);
        }
        //get image info
        ImageRelativeLayout  imgView = (ImageRelativeLayout ) view;
        TextView             distance = (TextView)imgView.findViewById(R.id.textDistance);
        ImageViewExt         direction = (ImageViewExt)imgView.findViewById(R.id.imgDirection);
        ImageView            camera = (ImageView)imgView.findViewById(R.id.imageCamera);
        TextView             title = (TextView)imgView.findViewById(R.id.titleText);
        ImageLoadAndDownloader.ImageInfo imgInfo = imgDownloader.getImage(item.imageUrl);
        BitmapDrawable       bmpDraw = null;
        RelativeLayout.LayoutParams   param = null;

        //get image data from image-info
        if(imgInfo != null && imgInfo.bmp != null){
            bmpDraw = imgInfo.bmp.get();
        }

        param = (RelativeLayout.LayoutParams)title.getLayoutParams();

        // do not hava bmp_width or bmp_height
        if(bmpDraw == null && (imgInfo == null || (imgInfo.lastImgWidth <= 0 && imgInfo.lastImgHeight <= 0))){
            // Reached when there is no bitmap and no known size, either because there is no info
            // at all or because both last sizes are 0 or below. The icon shows loading only while
            // the download status is Loadding, otherwise the preview icon. The title is placed
            // below the icon, bottom alignment is removed, and the text is dimmed to alpha 0x88.
            camera.setVisibility(View.VISIBLE);

            if (imgInfo == null) {
                camera.setImageDrawable(imgPreview);
            }
            else if (imgInfo.status == ImageLoadAndDownloader.EDownloadType.Loadding) {
                camera.setImageDrawable(imgLoadding);
            }
            else {
                camera.setImageDrawable(imgPreview);
            }

            param.addRule(RelativeLayout.BELOW,camera.getId());
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
            imgView.setBackgroundResource(R.drawable.bg_waterfall_comm);
            title.setTextColor(0x88FFFFFF);
        }

        // has bmp_width or bmp_height
        else{
            // imgInfo cannot be null here: a bitmap is only found through imgInfo, and failing the
            // size test above also needs it. Fixing the cell to the last known size keeps that
            // size even when only the loading icon shows.
            imgView.setFixedImageSize(imgInfo.lastImgWidth, imgInfo.lastImgHeight);

            param.addRule(RelativeLayout.BELOW, 0);
            // Subject 0 clears BELOW, so the title sits at the bottom of the cell.
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if(bmpDraw != null){
                camera.setVisibility(View.INVISIBLE);
                imgView.setBackgroundDrawable(bmpDraw);

            }else{
                camera.setVisibility(View.VISIBLE);
                camera.setImageDrawable(imgLoadding);
                imgView.setBackgroundResource(R.drawable.bg_waterfall_comm);
            }
            title.setTextColor(0xEEFFFFFF);
        }
        title.setLayoutParams(param);

        // Distances of 1000 and up are shown in km after dividing by 1000; below that the value is
        // cast to int, dropping any fraction, and shown in m.
        if (item.distance >= 1000) {
            distance.setText(StringToolkit.getFormateValueStr(item.distance / 1000) + "km");
        }
        else {
        	distance.setText((int)item.distance + "m");
        }
        if (item.name != null && item.name.length() != 0) {
            text.append(item.name);
        }

        // The price goes on its own line after a non-empty name; without a positive price, the
        // placeholder line always starts with a newline, even when there is no name.
        if (item.salePrice > 0)
        {
        	if (text.length() > 0)
        		text.append("\n");
        	String priceStr = StringToolkit_Photo.getFormatedSalePriceText(item.salePrice);
        	text.append(priceStr + "元/㎡");
        }
        else{
        	text.append("\n???元/㎡");
        }

        //have no image
        if(bmpDraw == null){
            // Cells without a bitmap get an extra empty line at the end of the title.
            text.append("\n");
        }

        //check location
        if (item.hasGps && item.lat != null && item.log != null && item.lat.length() != 0 && item.log.length() != 0 && mLatitude != 0 && mLongitude != 0) {
            // A stored coordinate string that does not parse lands in the catch and hides the
            // arrow.
            try{
                // The coordinates are in degrees; the trigonometry below takes radians.
                double itemLatitude  = Math.toRadians(Float.parseFloat(item.lat));
                double itemLongitude = Math.toRadians(Float.parseFloat(item.log));
                double latitude = Math.toRadians(mLatitude), longitude = Math.toRadians(mLongitude);
                double y, x;
                float direct;

                //计算方位角
                y = Math.sin(itemLongitude - longitude) * Math.cos(itemLatitude);
                x = Math.cos(latitude) * Math.sin(itemLatitude) - Math.sin(latitude) * Math.cos(itemLatitude) * Math.cos(itemLongitude - longitude);

                //返回角度
                direct = (float)((float)Math.atan2(y,x) / Math.PI * 180);
                // atan2 gives the initial great-circle bearing from the caller to the item,
                // converted to -180..180 degrees with 0 toward north. Example: same longitude with
                // the item further north gives y = 0 and x = sin(itemLat - lat) > 0, so direct =
                // 0.
                direction.setImageRotation(direct);
                direction.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                e.printStackTrace();
                direction.setVisibility(View.GONE);
            }
        }

        else{
            direction.setVisibility(View.GONE);
        }

        title.setText(text.toString());
    }
}
