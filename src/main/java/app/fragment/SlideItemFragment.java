/*
 * Shows one banner image, loaded with Picasso from a path built from imageUrl. For a banner with a
 * non-zero relationType, the whole view becomes a link into the activity. setImageUrl and setSlide
 * must be called before the view is created, since onCreateView reads both once. relationType
 * picks the action: 1 opens slide.url, 2 a product order, 3 a category, 4 a group, 5 a
 * fast-filtered category, and other values do nothing.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chapSohrabi.R;
import com.squareup.picasso.Picasso;

import app.model.Banner;
import app.util.AppUtils;

public class SlideItemFragment extends BaseFragment {
    private String imageUrl;
    private Banner slide;
    private ImageView image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_item_slide_show, container, false);
        bindClick();
        loadImage();
        return rootView;
    }

    private void loadImage() {
        // A null or empty imageUrl leaves the image empty.
        if (imageUrl == null || imageUrl.equalsIgnoreCase("")) return;

        // The normalized imageUrl is appended to a fixed host.
        String path = "https://client.example/" + AppUtils.normalizePath(imageUrl);

        Picasso.get()
                .load(path)
                .fit()
                .into(image);
    }

    private void bindClick() {
        // The image is bound before the slide checks, so loadImage has a view even when there is
        // no slide.
        image = rootView.findViewById(R.id.frg_item_slide_show_img);

        if (slide == null) return;
        if (slide.relationType == 0) return;


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (slide.relationType) {
                    case 1:
                        // A null or empty url makes the tap do nothing.
                        if (slide.url != null && !slide.url.equalsIgnoreCase(""))
                            AppUtils.openUrl(context, slide.url);
                        break;
                    case 2:
                        activity.showProductOrder(slide.relationId);
                        break;
                    case 3:
                        activity.showProductCategory(slide.relationId, slide.name);
                        break;
                    case 4:
                        activity.openGroup(slide.relationId);
                        break;
                    case 5:
                        activity.showCategoryFastFiltered(slide.relationId, "");
                        break;
                }
            }
        });
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSlide(Banner slide) {
        this.slide = slide;
    }
}
