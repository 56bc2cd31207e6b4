/*
 * Shows the read_text_view layout, which holds the read_text view. Pressing the back button closes
 * the page and returns to whichever page started it.
 */
package com.miterex.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ReadTextPage extends Activity implements View.OnClickListener{

	private Button read_btn_back;
	private TextView read_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_text_view);
		
		read_text = (TextView) findViewById(R.id.read_text);
		
		read_btn_back = (Button) findViewById(R.id.read_btn_back);
		
		read_btn_back.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other id falls through to
		// the default and does nothing.
		switch(v.getId()){
		
		case R.id.read_btn_back:
			finish();
			break;
		
		default:
			break;
		}
		
	}
	
}
