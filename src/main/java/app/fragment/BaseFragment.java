/*
 * Base for the app's fragments: onCreate keeps the host activity as both context and activity for
 * subclasses, and showErrors shows only the first error of a result.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import app.model.ApiResult;
import app.util.AppUtils;

public class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;
    protected ActivityMain activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = super.getActivity();
        // Any host other than ActivityMain fails this cast with a ClassCastException.
        this.activity = (ActivityMain) context;
    }

    /**
     * Shows the first message of a refused answer.
     */
    protected void showErrors(ApiResult result) {
        if (result.errors.size() > 0 && result.errors.get(0) != null)
            AppUtils.showMessage(context, result.errors.get(0));
    }
}
