/*
 * Shows a titleless screen with one field for a video link and passes the result back through
 * static DATA fields. Non-empty text sets DATA.issendUrl and stores the text in DATA.urlMsgText,
 * while empty text shows a toast and clears the flag.
 */
package com.miverix.chat;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PasteURLDialog extends Activity {

	Activity activity;
	Button btnURLDilagSend;
	EditText etURLDialog;
	TextView tvDialog1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lay_paste_url_dialog);
		activity = this;
		Typeface ubuntoBold = Typeface.createFromAsset(getAssets(),
				"fonts/ubunto_medium.ttf");
		etURLDialog = (EditText) findViewById(R.id.etURLDialog);
		btnURLDilagSend = (Button) findViewById(R.id.btnURLDilagSend);
		tvDialog1 = (TextView) findViewById(R.id.tvDialog1);
		tvDialog1.setText("Paste video link here:");
		tvDialog1.setTypeface(ubuntoBold);
		btnURLDilagSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both branches finish the screen, so issendUrl always matches the last press and
				// is never left true from an earlier one.
				if (!etURLDialog.getText().toString().isEmpty()) {
					DATA.issendUrl = true;
					DATA.urlMsgText = etURLDialog.getText().toString();
					finish();
				} else {
					Toast.makeText(activity, "Empty Link", Toast.LENGTH_SHORT)
							.show();
					DATA.issendUrl = false;
					finish();
				}
			}
		});
	}

}
