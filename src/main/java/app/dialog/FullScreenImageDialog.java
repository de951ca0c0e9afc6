/*
 * Shows an image from a stored URL, with Picasso loading it into the view. The overridden getTheme
 * is picked up by BaseDialog.onCreate, and onStart stretches the window to the full screen. Both
 * the image and the close button share one dismissing listener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image over the whole screen; a tap on it or on close closes the dialog.
 */
public class FullScreenImageDialog extends BaseDialog {

    /**
     * Stored in the arguments so the URL survives recreation; call this before show().
     */
    public void setImageUrl(String url) {
        arguments().putString("image_url", url);
    }

    @Override
    public int getTheme() {
        return R.style.Theme_AppCompat_NoActionBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_full_screen_image, container, false);
        ImageView imageView = view.findViewById(R.id.dialog_image_view);
        Picasso.get().load(arguments().getString("image_url")).into(imageView);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        imageView.setOnClickListener(close);
        view.findViewById(R.id.dialog_image_close).setOnClickListener(close);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is built, which is why the size is set here
        // rather than in onCreateView; the null checks skip the call when no window is available.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
