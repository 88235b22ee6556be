/*
 * Compound LinearLayout that inflates a check-code layout whose resource ids are looked up by name
 * through ResourceId. It holds an input field, a TextView whose background shows the code image,
 * and a refresh button. Pressing refresh, or calling refreshCheckCode, shows a "getting" text,
 * clears the current code, marks the widget as refreshing and calls the listener's onRefresh. The
 * caller then supplies the result with setCheckCodeInfo and ends the cycle with showSuccess or
 * showFailed, which clear the refreshing flag.
 */
package com.lib.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.Data.CheckCode;
import com.lib.Data.ResourceId;

public class CheckCodeWidget extends LinearLayout {

//////////////////////////////////////////////////////

    public TextView text = null;
    private EditText inputEdit = null;
    private Button refreshBtn = null;

//////////////////////////////////////////////////////

    private BitmapDrawable bmp = null;
    private boolean isRefreshing = false;
    private ResourceId res = null;

    private CheckCode code = null;

/////////////////////////////////////////////////////////

    public CheckCodeWidget( Context con )
    {
        super( con );
        init( con );
    }

    public CheckCodeWidget( Context con , AttributeSet attrs )
    {
        super( con , attrs );
        init( con );
    }

///////////////////////////////////////////////////////////////

    private void init( Context con )
    {
        res = new ResourceId();
        res.setContext( con.getApplicationContext() );

        LayoutInflater lif = (LayoutInflater) con
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Passing true attaches the inflated views to this layout, so the findViewById calls below
        // search it.
        lif.inflate( res.getId("R.layout.check_code") , this , true );

        inputEdit = (EditText) findViewById( res.getId("R.id.inputEdit") );
        text = (TextView) findViewById( res.getId("R.id.codeDisplay") );
        text.setText( "None" );
        refreshBtn = (Button) findViewById( res.getId("R.id.refreshBtn") );

        refreshBtn.setVisibility( View.VISIBLE );

        refreshBtn.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                refreshCheckCode();
            }

        } );

    }

    public void setActionListener( ActionListener listener )
    {
        this.listener = listener;
    }

    public void refreshCheckCode()
    {
        text.setVisibility( VISIBLE );
        text.setText( getContext().getString( res.getId("R.string.getting") ) );
        // Clears the previous code image while a new one is being fetched.
        text.setBackgroundDrawable( null );

        isRefreshing = true;

        // getCheckCode returns null from here until setCheckCodeInfo supplies a new code.
        code = null;

        if( listener != null )
        {
            listener.onRefresh();
        }
    }

    public CheckCode getCheckCode()
    {
        return code;
    }

    public String getInputCode()
    {
        return inputEdit.getText().toString();
    }

    public boolean isRefreshing()
    {
        return isRefreshing;
    }

    /**
     * Does not change isRefreshing; showSuccess or showFailed must follow. A null text keeps the
     * current label.
     */
    public void setCheckCodeInfo( CheckCode code , String text )
    {
        this.code = code;

        if( text != null )
            this.text.setText( text );

        if( code != null )
        {
            // The image is decoded from the file at code.codeFilePath.
            bmp = new BitmapDrawable( code.codeFilePath );
            this.text.setBackgroundDrawable( bmp );
        }
        else {
            this.text.setBackgroundDrawable( null );
            bmp = null;
        }
    }

    /**
     * Blanks the label and decodes the image again from the current code's file; with no code the
     * background is cleared.
     */
    public void showSuccess()
    {
        isRefreshing = false;

        text.setText( "" );
        text.setVisibility( VISIBLE );

        bmp = null;

        System.gc();

        if( code != null )
            bmp = new BitmapDrawable( code.codeFilePath );

        text.setBackgroundDrawable( bmp );
    }

    public void showFailed()
    {
        isRefreshing = false;
        code = null;
        text.setText( getContext().getString( res.getId("R.string.getFailed") ) );
        text.setVisibility( VISIBLE );
        refreshBtn.setVisibility( VISIBLE );
    }

/////////////////////////////////////////////////////////////////////////////

    private ActionListener listener = null;

/////////////////////////////////////////////////////////////////////////////

    public static interface ActionListener
    {
        public void onRefresh();
    }

}
