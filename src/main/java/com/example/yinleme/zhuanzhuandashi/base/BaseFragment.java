package com.example.yinleme.zhuanzhuandashi.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;

import unnamed.SharedPrefs;

/**
 * Base of the app's fragments: the App, the shared preferences, and the loading dialog of the
 * host screen. Subclasses inflate their own layouts and register with EventBus themselves.
 */
public abstract class BaseFragment extends Fragment {

    public App mApp = App.getInstance();
    public SharedPrefs dataHelper = SharedPrefs.getInstance();

    /** The host screen, or null when it is not one of the app's screens. */
    public BaseActivity<?> getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity<?>) activity : null;
    }

    /** The host when it is the main screen, else null. */
    public MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    public void showLoadingDialog() {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.showLoadingDialog();
        }
    }

    public void dismissLoadingDialog() {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
    }
}
