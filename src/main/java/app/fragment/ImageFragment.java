/*
 * Shows one drawable resource in the slide-show item layout. setImageResId must be called before
 * the view is created, because showImage reads imageResId once from onCreateView. The context is
 * taken from the host activity in onCreate.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.chapSohrabi.R;

public class ImageFragment extends Fragment {
    private View rootView;
    protected Context context;
    /**
     * Defaults to 0 when setImageResId is never called.
     */
    private int imageResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_item_slide_show, container, false);
        showImage();
        return rootView;
    }

    private void showImage() {
        ImageView image = rootView.findViewById(R.id.frg_item_slide_show_img);
        image.setImageResource(imageResId);
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
