package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

public class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;
    protected ActivityMain activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and activity stay null until onCreate. The cast requires the hosting activity to
        // be ActivityMain.
        this.context = super.getActivity();
        this.activity = (ActivityMain) context;
    }
}
