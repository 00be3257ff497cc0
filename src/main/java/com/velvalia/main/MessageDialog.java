/*
 * Builds a dialog from the dialog_message layout, with chained setters that each return the same
 * dialog so they can be strung together before show(). Each button setter shows its button and
 * wraps the given listener, so the listener runs first and the dialog then closes, with or without
 * a listener.
 */
package com.velvalia.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hogarcontrols.hogarcamhd2.gcm.R;

/**
 * Dialog with a title, a message and up to two buttons. A button runs its listener, where it has
 * one, and then closes the dialog.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        super(context);
        // This must run before any setter, because every setter looks up its view by id in this
        // layout.
        setContentView(R.layout.dialog_message);
    }

    public MessageDialog setTitle(String title) {
        ((TextView) findViewById(R.id.textViewTitle)).setText(title);
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.textViewMessage)).setText(message);
        return this;
    }

    public MessageDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.buttonNegative, text, listener);
    }

    public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.buttonPositive, text, listener);
    }

    private MessageDialog setButton(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        // A button never passed to a setter keeps whatever visibility the layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        return this;
    }
}
