package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallerex.common.ui.menu.MenuItem;
import com.gallerex.fragments.BaseFragment;

/**
 * Stands in the back stack for a screen of a deep-link chain that was not shown: when the user
 * goes back to it, it shows that screen inside itself.
 */
public class DeepLinkFragment extends BaseFragment {

    private Fragment mTarget;
    private boolean mIsBack = false;
    private int mContainerId;

    public DeepLinkFragment() {
        super();
    }

    /**
     * The screen this entry stands for.
     */
    public void setTargetFragment(Fragment target) {
        mTarget = target;
    }

    /**
     * Set when the user navigates back to this entry: the target screen is shown then.
     */
    public void setIsBack(boolean isBack) {
        mIsBack = isBack;
    }

    @Override
    public MenuItem getMenuItem() {
        if (mTarget instanceof BaseFragment && ((BaseFragment) mTarget).getMenuItem() != null) {
            return ((BaseFragment) mTarget).getMenuItem();
        }
        return super.getMenuItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        if (mContainerId == 0) {
            mContainerId = View.generateViewId();
        }
        layout.setId(mContainerId);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsBack && mTarget != null && !mTarget.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(mContainerId, mTarget).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onBackPress() {
        if (mTarget instanceof BaseFragment && mTarget.isAdded()) {
            return ((BaseFragment) mTarget).onBackPress();
        }
        return super.onBackPress();
    }

    @Override
    public void loginOK() {
        if (mTarget instanceof BaseFragment && mTarget.isAdded()) {
            ((BaseFragment) mTarget).loginOK();
        }
    }
}
