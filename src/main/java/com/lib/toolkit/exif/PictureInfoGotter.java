/*
 * Reads picture metadata into PictureInfo objects, either directly through getInfo or in the
 * background as an AsyncTask over a queue of paths. getInfo fills path and name, then reads JPEG
 * metadata: IFD0 tags first, then Exif sub-IFD tags, then Android's ExifInterface, which fills
 * remaining gaps. It then trims the text fields and records the file size. getInfoAsync queues
 * paths and starts the task at most once per instance, because an AsyncTask can execute only once.
 * doInBackground drains the queue in order and publishes each result so onInfoGeted runs on the UI
 * thread. onPostExecute reports completion only if stop was not called.
 */
package com.lib.toolkit.exif;

import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

//获取扩展信息的类
//用于异步获取或者单独获取一个文件的扩展信息
public class PictureInfoGotter extends AsyncTask< String , Object ,  Integer > {

//////////////////////////////////////////////////////////////////////

    private boolean isStarted = false;
    /**
     * Set by getInfoAsync and cleared by stop; doInBackground checks it before each file, and
     * onPostExecute checks it before reporting completion.
     */
    private boolean running = false;

////////////////////////////////////////////////////////////////////////

    public Vector< String > files = new Vector<String>();
    private OnGetListener listener = null;

    /**
     * onReadyToReadInfo is called from doInBackground on the worker thread; onInfoGeted and
     * onInfoGetFinieshed arrive on the UI thread.
     */
    public interface OnGetListener
    {
        //在单个文件信息获取完毕后的动作
        public void onInfoGeted( String file , PictureInfo info );
        //在准备读取某个文件的信息时触发此函数(本函数在上面函数之前触发)
        //本函数被触发时文件处于可操作状态(即未被更改过)
        public void onReadyToReadInfo( String file );
        //在整个队列获取完成后的动作
        public void onInfoGetFinieshed();
    }

///////////////////////////////////////////////////////////////////////////

    //设置监听
    public void setOnInfoGetListener( OnGetListener listener )
    {
        this.listener  = listener;
    }

//////////////////////////////////////////////////////////////////////

    //返回一个文件的自定义和Exif文件信息(信息已整合)
    public PictureInfo getInfo( String path )
    {
        // Null is returned only for a null path; otherwise an info with path and name comes back
        // even when the file is missing or unreadable.
        PictureInfo info = null;

        if( path != null )
        {
            info = new PictureInfo();

            //信息初始化
            info.path = path;

            // For "/sdcard/a.jpg" the name becomes "a.jpg"; for "dir/" the slash is the last
            // character, so the whole path is used as the name.
            int index = path.lastIndexOf("/");
            if (index != -1 && index + 1 < path.length()) {
                info.name = path.substring(index + 1);
            } else {
                info.name = path;
            }

            // A reading error, for example from a file that is not a JPEG, is printed and the
            // partly filled info is still returned; fileSize is set only if every step succeeded.
            try {
                File f = new File( path );
                if( f.exists() == true && f.isFile() == true )
                {
                    //信息读取

                    Metadata mt = JpegMetadataReader.readMetadata( f );

                    // Order matters: the ExifInterface step below only fills fields still null or
                    // -1, except fnumber, which it always overwrites.
                    getFd0Info( mt , info);
                    getSubIFDInfo( mt , info );
                    getExifInfoGoogle( f.getAbsolutePath() , info );

                    // Trimming runs after all three sources so values from any of them are
                    // cleaned.
                    trim(info);

                    info.fileSize = f.length();
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Each tag present in the IFD0 directory is matched by type and copied into info; tags not
     * listed are ignored. A missing directory leaves info unchanged, and conversion errors from
     * getInt or getString propagate to getInfo's catch.
     */
    public void getFd0Info( Metadata mt , PictureInfo info ) throws Exception
    {
        if( mt != null && info != null )
        {
            ExifIFD0Directory dir = mt.getDirectory( ExifIFD0Directory.class );

            Collection<Tag> container = dir == null ? null : dir.getTags();
            if( container != null && container.isEmpty() != true ) {
                //信息提取
                for (Iterator<Tag> itor = container.iterator(); itor.hasNext(); ) {
                    Tag tag = itor.next();

                    int sign = tag.getTagType();

                    switch( sign )
                    {
                        case ExifIFD0Directory.TAG_IMAGE_DESCRIPTION:
                            info.title = dir.getString( sign );
                            break;
                        case ExifIFD0Directory.TAG_MAKE:
                            info.manufacturer = dir.getString( sign );
                            break;
                        case ExifIFD0Directory.TAG_MODEL:
                            info.device = dir.getString( sign );
                            break;
                        case ExifIFD0Directory.TAG_DATETIME:
                            info.dateTime = dir.getString(sign);
                            break;
                        case ExifIFD0Directory.TAG_RESOLUTION_UNIT:
                            info.ResolveUnit = dir.getInt( sign );
                            break;
                        case ExifIFD0Directory.TAG_SOFTWARE:
                            info.programName = dir.getString( sign );
                            break;
                        case ExifIFD0Directory.TAG_X_RESOLUTION:
                            info.dpiHorizontal = dir.getInt(sign);
                            break;
                        case ExifIFD0Directory.TAG_Y_RESOLUTION:
                            info.dpiVertical = dir.getInt( sign );
                            break;
                    }
                }
            }
        }
    }

    /**
     * Works the same way as getFd0Info, over the Exif sub-IFD directory.
     */
    public void getSubIFDInfo( Metadata mt , PictureInfo info ) throws Exception
    {
        if( mt != null && info != null )
        {
            ExifSubIFDDirectory dir = mt.getDirectory( ExifSubIFDDirectory.class );

            Collection<Tag> container = dir == null ? null : dir.getTags();
            if( container != null && container.isEmpty() != true ) {
                //信息提取
                for (Iterator<Tag> itor = container.iterator(); itor.hasNext(); ) {
                    Tag tag = itor.next();
                    int sign = tag.getTagType();
                    Log.v( "jpg2" ,  "get "  );

                    switch( sign )
                    {
                        case ExifSubIFDDirectory.TAG_BITS_PER_SAMPLE:
                            info.samplerate = dir.getInt( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_EXIF_VERSION:
                            // The version bytes are turned into a string with the platform default
                            // charset; any padding is removed later by trim.
                            info.exif_ver = new String(dir.getByteArray(sign));
                            break;
                        case ExifSubIFDDirectory.TAG_APERTURE:
                            info.fnumber  = dir.getString( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_ISO_EQUIVALENT:
                            info.iso_speed  = dir.getString( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_EXPOSURE_TIME:
                            info.exposure_time  = dir.getString( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_MAX_APERTURE:
                            info.fnumber_max  = dir.getString( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_BRIGHTNESS_VALUE:
                            info.brightless = dir.getInt( sign );
                            break;

                        case ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT:
                            info.height = dir.getInt( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH:
                            info.width = dir.getInt( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_FOCAL_LENGTH:
                            info.focus_distance = dir.getInt( sign );
                            break;
                        case ExifSubIFDDirectory.TAG_35MM_FILM_EQUIV_FOCAL_LENGTH:
                            info.focusDistance35mm = dir.getInt( sign );
                            break;
                    }
                }
            }
        }

    }

    /**
     * Uses Android's ExifInterface as a second source. Date, exposure, make, model, width and
     * height are filled only when still null or -1. The aperture value replaces fnumber even if it
     * is absent (null).
     */
    public void getExifInfoGoogle( String path , PictureInfo info ) throws Exception
    {
        if( path != null && info != null )
        {
            ExifInterface exif = new ExifInterface( path );
            info.fnumber = exif.getAttribute( ExifInterface.TAG_APERTURE );
            if( info.dateTime == null )
                info.dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME );
            if( info.exposure_time == null )
                info.exposure_time = exif.getAttribute( ExifInterface.TAG_EXPOSURE_TIME);
            if( info.manufacturer == null )
                info.manufacturer = exif.getAttribute(ExifInterface.TAG_MAKE );
            if( info.device == null )
                info.device = exif.getAttribute(ExifInterface.TAG_MODEL );
            if( info.width == -1 )
                info.width = exif.getAttributeInt("ImageWidth" , -1 );

            if( info.height == -1 )
                info.height = exif.getAttributeInt("ImageLength" , -1 );

            float[] val = new float[2];
            // getLatLong fills val with latitude then longitude and returns false when there is no
            // GPS data, leaving the fields unchanged.
            if( exif.getLatLong( val ) )
            {
                info.latitude = val[0];
                info.longitude = val[1];
            }
        }
    }

    /**
     * Returns false on any call after the first, since the task has already been executed. The
     * file is queued before execute so the worker sees it.
     */
    public synchronized boolean getInfoAsync( String file )
    {
        boolean res = true;
        if( isStarted == true )
            res = false;
        else
        {
            files.add( file );
            isStarted = true;
            running = true;
            // The params are unused; doInBackground reads the shared files vector instead.
            execute( (String[]) null );
        }

        return res;
    }

    private void trim(PictureInfo info) {
        if (info != null)
        {
            if (info.artist != null)
                info.artist = info.artist.trim();
            if (info.title != null)
                info.title = info.title.trim();
            if (info.dateTime != null)
                info.dateTime = info.dateTime.trim();
            if (info.device != null)
                info.device = info.device.trim();
            if (info.manufacturer != null)
                info.manufacturer = info.manufacturer.trim();
            if( info.exif_ver != null )
                info.exif_ver = info.exif_ver.trim();
            if( info.exposure_time != null)
                info.exposure_time = info.exposure_time.trim();
            if( info.fnumber != null )
                info.fnumber = info.fnumber.trim();
            if( info.fnumber_max != null )
                info.fnumber_max = info.fnumber_max.trim();
            if( info.iso_speed != null )
                info.iso_speed = info.iso_speed.trim();
            if( info.programName != null)
                info.programName = info.programName.trim();
            if( info.white_balanceDesc != null )
                info.white_balanceDesc = info.white_balanceDesc.trim();
        }
    }

    /**
     * Same as the single-file form, but queues every path in the list.
     */
    public synchronized boolean getInfoAsync( Vector< String > list )
    {
        boolean res = true;
        if( isStarted == true )
            res = false;
        else
        {

            files.addAll( list );
            isStarted = true;
            running = true;
            execute( (String[]) null );
        }
        return res;
    }

    /**
     * Only sets a flag: the file being read finishes, the loop exits at its next check, and
     * onPostExecute then skips the finished callback.
     */
    public synchronized void stop()
    {
        running = false;
    }

    @Override
    protected Integer doInBackground(String... params) {

        if( files != null ) {
            while (running == true && files.isEmpty() != true) {
                // remove(0) takes paths in the order they were queued.
                String tmp = files.remove(0);

                if (listener != null) {
                    listener.onReadyToReadInfo(tmp);
                }

                PictureInfo info = getInfo( tmp );
                // Path and info are packed by position; onProgressUpdate unpacks them as index 0
                // and 1.
                Object[] vaule = {tmp, info};
                publishProgress(vaule);

                try {
                    // A 50 ms pause between files.
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The result is always null; onPostExecute ignores it except to pass it on.
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        String path = (String)values[0];
        PictureInfo info = (PictureInfo)values[1];
        if( listener != null )
            listener.onInfoGeted( path, info );
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if( running == true )
            if( listener != null )
                listener.onInfoGetFinieshed();
        super.onPostExecute(integer);
    }
}
