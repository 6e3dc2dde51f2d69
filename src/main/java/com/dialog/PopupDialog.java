/*
 * Shows a full-screen dialog with a transparent window that renders HTML in a WebView, with cancel
 * and OK buttons. The layout is inflated in onCreate, which Dialog runs on the first show, and the
 * buttons are bound right after each show. So loadHtml and hideOkButton find their views only once
 * show has been called. OK dismisses the dialog and then notifies the optional confirm listener.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrovik.user.R;

public class PopupDialog extends Dialog {

    /**
     * This listener is optional, and when it is null OK only closes the dialog.
     */
    private PopupConfirmListener tripDialog;

    public interface PopupConfirmListener {
        void onConfirm();
    }

    public PopupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    public void setTripDialog(PopupConfirmListener listener) {
        this.tripDialog = listener;
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_popoup);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Touches outside do not close it, so the two buttons are the visible way out.
        setCanceledOnTouchOutside(false);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public void bindButtons() {
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_ok).setOnClickListener(this::onOkClicked);
    }

    private void onOkClicked(View v) {
        dismiss();
        if (tripDialog != null) {
            tripDialog.onConfirm();
        }
    }

    public void hideOkButton() {
        findViewById(R.id.btn_ok).setVisibility(View.GONE);
    }

    public void loadHtml(String html) {

        String mime = "text/html; charset=UTF-8";

        // The CSS caps images at the container width with auto height and makes iframes and
        // embedded media fill their container, so wide content does not overflow.
        String css = "img {\n" +
                "    max-width:100%;\n" +
                "    height:auto !important;\n" +
                "    width:auto !important;\n" +
                "}\n" +
                "\n" +
                "iframe {\n" +
                "    width:100%;\n" +
                "}\n" +
                "\n" +
                ".embed-responsive .embed-responsive-item,\n" +
                ".embed-responsive iframe {\n" +
                "    width:100%\n" +
                "},\n" +
                ".embed-responsive embed,\n" +
                ".embed-responsive object,\n" +
                ".embed-responsive video {\n" +
                "  position: absolute;\n" +
                "  top: 0;\n" +
                "  bottom: 0;\n" +
                "  left: 0;\n" +
                "  width: 100%;\n" +
                "  height: 100%;\n" +
                "  border: 0;\n" +
                "}";
        String htmlTemplate = "<html><head><meta name=\"viewport\" content=\"user-scalable=no\"/><style>%s</style></head><body style='margin:0; padding:0;'>%s</body></html>";

        // The CSS and the caller's markup go in as format arguments, so a '%' inside them is not
        // parsed. For "<p>Hi</p>" the body is just that paragraph with zero margin and padding,
        // and user zoom is off.
        String fhtml = String.format(htmlTemplate, css, html);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // loadDataWithBaseURL takes the markup as-is, so '#' and '%' are not read as URL syntax.
        webView.loadDataWithBaseURL(null, fhtml, mime, "UTF-8", null);
    }

    @Override
    public void show() {
        super.show();
        // Binding after super.show() makes sure the layout exists, and repeated shows just replace
        // the click listeners.
        bindButtons();
    }
}
