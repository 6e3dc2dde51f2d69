/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): the text field and send
 * button under the message list. Only what the app uses.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    /**
     * Receives the text when send is pressed; returning true clears the field.
     */
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private EditText messageInput;
    private ImageButton messageSendButton;
    private InputListener inputListener;

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only a text field and a send button are built, in code. ChatKit's MessageInput reads
        // layout attributes such as the hint and colours and can show an attachment button; this
        // stub reads none of them and never shows that button.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageInput = new EditText(context);
        messageInput.setMaxLines(5);
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        messageSendButton = new ImageButton(context);
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setEnabled(false);
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageSendButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        messageSendButton.setOnClickListener(v -> {
            CharSequence input = messageInput.getText();
            if (inputListener != null && inputListener.onSubmit(input)) {
                messageInput.setText("");
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    public ImageButton getButton() {
        return messageSendButton;
    }
}
