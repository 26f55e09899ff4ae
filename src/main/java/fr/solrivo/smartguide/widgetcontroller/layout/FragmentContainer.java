package fr.solrivo.smartguide.widgetcontroller.layout;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

/**
 * Frame that shows one fragment at a time out of a list. The fragment manager is the child
 * manager of the fragment holding this view, or the activity's when there is none. Callers set
 * it up while their view is still being built, so a switch asked for before the view is attached
 * runs once it is.
 */
public class FragmentContainer extends FrameLayout {

    private List<Fragment> fragments = new ArrayList<>();
    private Fragment pendingFragment;
    private FragmentAnimation pendingAnimation;

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param id the id given to this container, which the fragment transactions target
     */
    public void initData(Fragment fragment, int id) {
        List<Fragment> list = new ArrayList<>();
        list.add(fragment);
        initData(list, id);
    }

    /**
     * @param id the id given to this container, which the fragment transactions target
     */
    public void initData(List<Fragment> fragments, int id) {
        this.fragments = fragments;
        setId(id);
    }

    public void startFirstFragmentWithAnimation(FragmentAnimation animation) {
        replaceCurrentFragment(fragments.get(0), animation);
    }

    /**
     * @param position index in the list given to initData
     */
    public void replaceCurrentFragment(int position, FragmentAnimation animation) {
        replaceCurrentFragment(fragments.get(position), animation);
    }

    public void replaceCurrentFragment(Fragment fragment, FragmentAnimation animation) {
        if (!isAttachedToWindow()) {
            pendingFragment = fragment;
            pendingAnimation = animation;
            return;
        }
        FragmentTransaction transaction = getHostFragmentManager().beginTransaction();
        if (animation == FragmentAnimation.SLIDE_RIGHT) {
            transaction.setCustomAnimations(R.anim.enter_fragment, R.anim.exit_fragment, R.anim.pop_enter, R.anim.pop_exit);
        } else if (animation == FragmentAnimation.FADE) {
            transaction.setCustomAnimations(R.animator.enter_fade_in, R.animator.exit_fade_out, R.animator.enter_fade_in, R.animator.exit_fade_out);
        } else if (animation == FragmentAnimation.FLIP) {
            transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out);
        }
        transaction.replace(getId(), fragment).commit();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingFragment != null) {
            Fragment fragment = pendingFragment;
            pendingFragment = null;
            replaceCurrentFragment(fragment, pendingAnimation);
        }
    }

    private FragmentManager getHostFragmentManager() {
        try {
            return FragmentManager.findFragment(this).getChildFragmentManager();
        } catch (IllegalStateException e) {
            Context context = getContext();
            while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return ((FragmentActivity) context).getSupportFragmentManager();
        }
    }
}
