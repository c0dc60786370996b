package net.grandcentrix.iqairatem.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import net.grandcentrix.iqairatem.R;

/**
 * The app's message dialog (layout dialog_view): a title, a description, a further line, a close
 * button and up to three buttons. Texts and buttons stay hidden until set. Each setter returns
 * the dialog, so they chain. A button runs only its listener; the dialog closes on a click only
 * when the button was set with dismiss = true, otherwise whoever handles the click closes it.
 */
public class DialogView extends AppCompatDialog {

    private final TextView mTitle;
    private final TextView mDesc;
    private final TextView mLine1;

    public DialogView(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mTitle = findViewById(R.id.dialog_title);
        mDesc = findViewById(R.id.dialog_desc);
        mLine1 = findViewById(R.id.dialog_line1);
    }

    public DialogView setDialogTitle(String title) {
        return setText(mTitle, title);
    }

    public DialogView setDialogTitle(int stringResId) {
        return setText(mTitle, getContext().getString(stringResId));
    }

    /**
     * The string resource is formatted with the arguments, if any.
     */
    public DialogView setDialogDesc(int stringResId, Object... args) {
        return setText(mDesc, format(stringResId, args));
    }

    public DialogView setDialogLine1(int stringResId, Object... args) {
        return setText(mLine1, format(stringResId, args));
    }

    private String format(int stringResId, Object[] args) {
        return args.length == 0 ? getContext().getString(stringResId) : getContext().getString(stringResId, args);
    }

    public DialogView setCloseButton(View.OnClickListener listener) {
        return setCloseButton(listener, false);
    }

    public DialogView setCloseButton(View.OnClickListener listener, boolean dismiss) {
        return setButton(R.id.dialog_btn_close, 0, listener, dismiss);
    }

    public DialogView setPositiveButton(int stringResId, View.OnClickListener listener) {
        return setPositiveButton(stringResId, listener, false);
    }

    public DialogView setPositiveButton(int stringResId, View.OnClickListener listener, boolean dismiss) {
        return setButton(R.id.dialog_btn_positive, stringResId, listener, dismiss);
    }

    public DialogView setNegativeButton(int stringResId, View.OnClickListener listener) {
        return setNegativeButton(stringResId, listener, false);
    }

    public DialogView setNegativeButton(int stringResId, View.OnClickListener listener, boolean dismiss) {
        return setButton(R.id.dialog_btn_negative, stringResId, listener, dismiss);
    }

    public DialogView setNeutralButton(int stringResId, View.OnClickListener listener, boolean dismiss) {
        return setButton(R.id.dialog_btn_neutral, stringResId, listener, dismiss);
    }

    /**
     * true opens the dialog, false closes it; either only when it is not so already.
     */
    public void show(boolean show) {
        if (show && !isShowing()) {
            show();
        } else if (!show && isShowing()) {
            dismiss();
        }
    }

    private DialogView setText(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    private DialogView setButton(int viewId, int stringResId, View.OnClickListener listener, boolean dismiss) {
        TextView button = findViewById(viewId);
        if (stringResId != 0) {
            button.setText(stringResId);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
            }
            if (dismiss) {
                dismiss();
            }
        });
        return this;
    }
}
