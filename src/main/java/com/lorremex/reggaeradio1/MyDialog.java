/*
 * Dialog with fixed text saying the channel isn't streaming; Home creates it once and shows it
 * when no playlist entry remains. Being cancelable, it closes with Back as well as with OK.
 */
package com.lorremex.reggaeradio1;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyDialog extends Dialog implements android.view.View.OnClickListener{
	Context context;
	final String message;
	Button ok;
	public MyDialog(Context context2, int theme,String message) {
		super(context2);
		this.message=message;
		context=context2;
		setContentView(R.layout.dialog);
	    setTitle("Radio");
	    this.setCancelable(true);
	    TextView text=(TextView)findViewById(R.id.text);
	    text.setText("Channel currently not streaming now.Please try later again or another.");
	    ok=(Button)findViewById(R.id.ok);
        ok.setOnClickListener(this);
	}
	public void onClick(View v) {
		if(v==ok){
		    // cancel already dismisses the dialog and fires any cancel listener, so the dismiss
		    // that follows finds it closed.
		    this.cancel();
		    this.dismiss();
		    }
	}

}
