package com.elvizo.v1;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import elvizo.v1.R;

// Mode d'emploi : ce que fait chaque bouton du menu principal
public class UtilisationActivity extends Activity {

	TextView tv_utilisation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilisation);

		// le texte défile dans la ScrollView du layout
		tv_utilisation = (TextView) findViewById(R.id.textView_utilisation);
		tv_utilisation.setText(R.string.texte_utilisation);
	}
}
