// Stand-in for CircleDialog 3.x: a plain AlertDialog in a support DialogFragment with title, text, an input field and two buttons.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;

public final class CircleDialog {

    private CircleDialog() {
    }

    public static class Builder {

        private String title;
        private String text;
        private boolean hasInput;
        private String inputText;
        private int inputHeight;
        private boolean showKeyboard;
        private String positive;
        private View.OnClickListener positiveListener;
        private OnInputClickListener inputListener;
        private String negative;
        private View.OnClickListener negativeListener;
        private final ButtonParams positiveParams = new ButtonParams();
        private final ButtonParams negativeParams = new ButtonParams();

        /**
         * Corner radius of the dialog; the plain dialog keeps the platform's corners.
         */
        public Builder setRadius(int radius) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Adds the input field, filled with this text.
         */
        public Builder setInputText(String text) {
            this.hasInput = true;
            this.inputText = text;
            return this;
        }

        /**
         * Minimum height of the input field in pixels.
         */
        public Builder setInputHeight(int height) {
            this.hasInput = true;
            this.inputHeight = height;
            return this;
        }

        /**
         * Colour of the length counter, which the library shows only with a maximum length; none is set here.
         */
        public Builder setInputCounterColor(int color) {
            return this;
        }

        public Builder autoInputShowKeyboard() {
            this.showKeyboard = true;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positive = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveInput(String text, OnInputClickListener listener) {
            this.hasInput = true;
            this.positive = text;
            this.inputListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder configPositive(ConfigButton configButton) {
            configButton.onConfig(positiveParams);
            return this;
        }

        public Builder configNegative(ConfigButton configButton) {
            configButton.onConfig(negativeParams);
            return this;
        }

        public DialogFragment show(FragmentManager manager) {
            DialogFragmentImpl fragment = new DialogFragmentImpl();
            fragment.builder = this;
            fragment.show(manager, "circleDialog");
            return fragment;
        }
    }

    public static class DialogFragmentImpl extends DialogFragment {

        Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                // Recreated by the system without its builder: nothing to show.
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Builder b = builder;
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            if (b == null) {
                return dialog.create();
            }
            dialog.setTitle(b.title).setMessage(b.text);
            final EditText input;
            if (b.hasInput) {
                input = new EditText(getActivity());
                input.setText(b.inputText);
                if (b.inputText != null) {
                    input.setSelection(b.inputText.length());
                }
                input.setMinHeight(b.inputHeight);
                dialog.setView(input);
            } else {
                input = null;
            }
            // Listeners are set after show, so a click runs the caller's listener before dismissing.
            if (b.positive != null) {
                dialog.setPositiveButton(b.positive, null);
            }
            if (b.negative != null) {
                dialog.setNegativeButton(b.negative, null);
            }
            final AlertDialog alert = dialog.create();
            if (b.showKeyboard && input != null) {
                // The keyboard is requested only through the window's soft-input mode, and only
                // when an input field was added.
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    setUp(alert.getButton(DialogInterface.BUTTON_POSITIVE), b.positiveParams, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (b.inputListener != null) {
                                b.inputListener.onClick(input.getText().toString(), v);
                            } else if (b.positiveListener != null) {
                                b.positiveListener.onClick(v);
                            }
                        }
                    });
                    setUp(alert.getButton(DialogInterface.BUTTON_NEGATIVE), b.negativeParams, b.negativeListener);
                }
            });
            return alert;
        }

        private void setUp(Button button, ButtonParams params, final View.OnClickListener listener) {
            if (button == null) {
                return;
            }
            // Only the text size is applied from the button parameters; the library's ButtonParams
            // also carries settings such as text colour and height.
            if (params.textSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSize);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
