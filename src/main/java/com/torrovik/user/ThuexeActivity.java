/*
 * Shows the car rental screen: it inflates the layout, wires the back image to the system back
 * action, and fills the hotline text from a formatted HTML string resource.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvitor.files.GeneralFunctions;

public class ThuexeActivity extends AppCompatActivity {

    GeneralFunctions generalFunctions;
    private ImageView backImage;
    private TextView hotLineText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thuexe);
        generalFunctions = new GeneralFunctions(this);
        backImage = (ImageView) findViewById(R.id.backImgView);
        backImage.setOnClickListener(this::onBackClick);
        hotLineText = (TextView) findViewById(R.id.tv_call_hotLine);
        // The call_hotline resource is a format string; the phone number label fills its
        // placeholder, and the result is parsed as HTML so markup in the resource renders styled.
        hotLineText.setText(Html.fromHtml(String.format(getString(R.string.call_hotline), generalFunctions.getLabel("", "LBL_PHONENUMBER_RENTCAR"))));

    }

    /**
     * The back image uses the same path as the system back button.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }
}
