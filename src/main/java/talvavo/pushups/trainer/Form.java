package talvavo.pushups.trainer;

import android.app.Activity;
import android.os.Bundle;

/**
 * How to do a correct push-up.
 */
public class Form extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
	}
	
}
