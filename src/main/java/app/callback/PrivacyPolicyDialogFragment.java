/*
 * Reads the asset file named by the "fileName" argument, renders its HTML into a scrolling text
 * view and places that view in a non-cancelable alert dialog. The arguments bundle drives the
 * whole build: "fileName" is required, while "textSize", "positiveButtonLabel" and
 * "negativeButtonLabel" are applied only when present. Button clicks go to positiveListener and
 * negativeListener, which this class does not declare and so inherits from ConfirmDialogFragment.
 */
package app.callback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import jp.co.gartalio.githubcontributions.R;

public final class PrivacyPolicyDialogFragment extends ConfirmDialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // requireNonNull throws when the argument is missing, so every caller must supply
        // "fileName".
        String fileName = Objects.requireNonNull(getArguments().getString("fileName"));

        String message = new String();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8), 8192)) {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            int read;
            // read returns -1 only at end of stream, so each pass copies one chunk of up to 8192
            // chars; a 20000-char file takes reads of 8192, 8192 and 3616 before -1.
            while ((read = reader.read(buffer)) >= 0) {
                writer.write(buffer, 0, read);
            }
            message = writer.toString();
        } catch (IOException e) {
            // the message stays empty unless only closing the file failed
            String msg = "PrivacyPolicyDialogFragment#loadTextFromFile error:" + e.getMessage();
        }

        // Compact mode separates block elements with single line breaks; an empty message yields
        // empty text.
        Spanned charSequence = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);

        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.view_dialog_scroll, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(charSequence);
        //noinspection ConstantConditions
        if (getArguments().containsKey("textSize")) {
            //noinspection ConstantConditions
            textView.setTextSize(getArguments().getFloat("textSize"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle);
        builder.setView(view);
        //noinspection ConstantConditions
        if (getArguments().containsKey("positiveButtonLabel")) {
            //noinspection ConstantConditions
            builder.setPositiveButton(getArguments().getString("positiveButtonLabel"), positiveListener);
        }
        //noinspection ConstantConditions
        if (getArguments().containsKey("negativeButtonLabel")) {
            // negative button label and listener
            //noinspection ConstantConditions
            builder.setNegativeButton(getArguments().getString("negativeButtonLabel"), negativeListener);
        }

        // The fragment applies this to the dialog built below once it is shown.
        setCancelable(false);
        Dialog dialog = builder.create();

        Window window = dialog.getWindow();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        window.setDimAmount(0.0f);
        dialog.show();

        // The width is set after show(), once the window is laid out, so the dialog spans the full
        // screen width while its height follows the content.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        return dialog;

    }
}
