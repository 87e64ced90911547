/*
 * Builds a title-less dialog from a fixed layout that has a content container, a message view and
 * two buttons. Because the constructor and setters are private, all configuration goes through
 * Builder, which creates the dialog in its constructor and changes that same instance on each
 * call. On Lollipop and later, the content keeps the navigation and status bars hidden by
 * reapplying the immersive flags whenever the system changes them. create() also makes the window
 * an overlay type.
 */
package com.renvivex.eclass.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class BaseDialog extends Dialog {
    private FrameLayout contentContainer;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private BaseDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog_layout);
        initViews();
    }

    private void initViews() {
        contentContainer = (FrameLayout) findViewById(R.id.content_view_container);
        messageView = (TextView) findViewById(R.id.message_view);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            contentContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            contentContainer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    contentContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
    }

    private void setContent(View view) {
        // Clears the container first, so only the most recent view set stays shown.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    private void setMessage(int messageResId) {
        messageView.setText(messageResId);
    }

    private void setMessage(String message) {
        messageView.setText(message);
    }

    private void setMessageWithSize(String message, boolean isSmall) {
        messageView.setText(message);
        // A small message is set to 20sp; otherwise the text size comes from the layout.
        if (isSmall) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    private void setPositiveButton(int stringResId, View.OnClickListener listener) {
        // The button is made visible only when it is configured; with a null listener it just
        // dismisses the dialog.
        positiveButton.setText(stringResId);
        positiveButton.setVisibility(View.VISIBLE);
        if (listener == null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            positiveButton.setOnClickListener(listener);
        }
    }

    private void setNegativeButton(int stringResId, View.OnClickListener listener) {
        negativeButton.setText(stringResId);
        negativeButton.setVisibility(View.VISIBLE);
        if (listener == null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            negativeButton.setOnClickListener(listener);
        }
    }

    /**
     * Each Builder owns one dialog, so calling create() twice returns the same instance.
     */
    public static class Builder {
        private BaseDialog dialog;

        public Builder(Context context) {
            dialog = new BaseDialog(context);
        }

        public Builder setContent(View content) {
            dialog.setContent(content);
            return this;
        }

        public Builder setMessage(int messageResId) {
            dialog.setMessage(messageResId);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessageWithSize(String message, boolean isSmall) {
            dialog.setMessageWithSize(message, isSmall);
            return this;
        }

        public Builder setPositiveButton(int stringResId, DialogInterface.OnClickListener listener) {
            // The DialogInterface listener gets the clicked button's view id as its which
            // argument, not the standard dialog button constants; with no listener the click
            // dismisses the dialog.
            dialog.setPositiveButton(stringResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, v.getId());
                    }
                }
            });
            return this;
        }

        public Builder setNegativeButton(int stringResId, DialogInterface.OnClickListener listener) {
            dialog.setNegativeButton(stringResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, v.getId());
                    }
                }
            });
            return this;
        }

        public BaseDialog create() {
            return createDialog(true);
        }

        /**
         * The flag only decides whether the window type is changed to overlay (API 26 and later)
         * or system alert; it never calls setCancelable.
         */
        public BaseDialog createDialog(boolean isCancelable) {
            if (isCancelable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                return dialog;
            }

            return dialog;
        }
    }
}
