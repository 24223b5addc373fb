/*
 * Parses the text field's contents as a JSON object when the parse button's click handler runs,
 * then shows it with two-space indentation or shows the exception message.
 */
package com.alvivel.camera.ui.extra3.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvivel.camera.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A test tool: parses the JSON typed in and shows it indented, or the parse error.
 */
public class ZTestJsonActivity extends Activity {
    private EditText input;
    private TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ztest_json);
        input = (EditText) findViewById(R.id.json_input);
        output = (TextView) findViewById(R.id.json_output);
    }

    public void onClickParse(View view) {
        try {
            // Only an object parses: empty text or a top-level array throws JSONException and ends
            // up in the catch.
            output.setText(new JSONObject(input.getText().toString()).toString(2));
        } catch (JSONException e) {
            output.setText(e.getMessage());
        }
    }
}
