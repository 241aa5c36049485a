// Stand-in for the material-dialogs library: a plain Dialog with a title, content and up to two
// buttons (positive android.R.id.button1, negative android.R.id.button2) in the given colours and typefaces.
package com.dialog.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    private final Builder mBuilder;

    private MaterialDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.mBackgroundColor));
        int padding = (int) (24 * builder.mContext.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(builder.mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView title = new TextView(builder.mContext);
        title.setId(android.R.id.title);
        title.setText(builder.mTitle);
        title.setTextSize(20);
        title.setTextColor(builder.mTitleColor);
        title.setTypeface(builder.mTitleTypeface);
        title.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.mIconRes != 0) {
            title.setCompoundDrawablesWithIntrinsicBounds(builder.mIconRes, 0, 0, 0);
            title.setCompoundDrawablePadding(padding / 2);
        }
        root.addView(title);

        TextView content = new TextView(builder.mContext);
        content.setId(android.R.id.message);
        content.setText(builder.mContent);
        content.setTextSize(16);
        content.setTextColor(builder.mContentColor);
        content.setTypeface(builder.mContentTypeface);
        content.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(builder.mContext);
        buttons.setGravity(Gravity.END);
        addButton(buttons, android.R.id.button2, builder.mNegativeText, builder.mNegativeColor, false);
        addButton(buttons, android.R.id.button1, builder.mPositiveText, builder.mPositiveColor, true);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void addButton(LinearLayout parent, int id, CharSequence text, int color, final boolean positive) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTypeface(mBuilder.mTitleTypeface);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mCallback != null) {
                    if (positive) {
                        mBuilder.mCallback.onPositive(MaterialDialog.this);
                    } else {
                        mBuilder.mCallback.onNegative(MaterialDialog.this);
                    }
                }
                if (mBuilder.mAutoDismiss) {
                    dismiss();
                }
            }
        });
        parent.addView(button);
    }

    /**
     * Told which button was pressed; the app overrides the calls it needs.
     */
    public abstract static class ButtonCallback {

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private int mIconRes;
        private int mBackgroundColor = Color.WHITE;
        private int mTitleColor = Color.BLACK;
        private int mContentColor = Color.BLACK;
        private int mPositiveColor = Color.BLACK;
        private int mNegativeColor = Color.BLACK;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private boolean mAutoDismiss;
        private Typeface mTitleTypeface;
        private Typeface mContentTypeface;
        private ButtonCallback mCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            return title(mContext.getString(titleRes));
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getString(contentRes));
        }

        public Builder content(String content) {
            mContent = content;
            return this;
        }

        public Builder iconRes(int iconRes) {
            mIconRes = iconRes;
            return this;
        }

        public Builder backgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder titleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            mContentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder positiveText(int textRes) {
            mPositiveText = mContext.getString(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            mNegativeText = mContext.getString(textRes);
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder typeface(Typeface titleTypeface, Typeface contentTypeface) {
            mTitleTypeface = titleTypeface;
            mContentTypeface = contentTypeface;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            mCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
