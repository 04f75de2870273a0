/*
 * Shows one onboarding page chosen by an integer position. newInstance stores the position in the
 * arguments, onCreate reads it back, onCreateView inflates the layout and caches its views, and
 * onViewCreated fills in the background colour, image, title and description for that position.
 * Positions 0 and 1 have content. Any other position keeps the layout's own defaults, with the sub
 * view hidden.
 */
package torvito.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.core.App;
import torvito.util.ResourcesUtil;

import com.moolocker.R;

public class BoardingFragment extends Fragment {
    // position of this fragment
    private int page;

    // views
    private View container;
    private ImageView mainImage;
    private TextView titleView;
    private TextView descriptionView;
    private View subView;
    private View referralLayout;
    private ImageView referralAvatar;
    private ProgressBar referralAvatarProgress;

    public BoardingFragment() {
    }

    /**
     * The page travels in the arguments bundle, not a constructor, so the framework can recreate
     * the fragment through the empty constructor and still read the same value.
     */
    public static BoardingFragment newInstance(int page) {
        BoardingFragment fragment = new BoardingFragment();

        // Supply args as an arguments.
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            page = args.getInt("page", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_onboarding, container, false);

        // main container
        this.container = v.findViewById(R.id.container);

        // views
        mainImage = (ImageView) v.findViewById(R.id.main_image);
        titleView = (TextView) v.findViewById(moo.locker.R.id.title);
        descriptionView = (TextView) v.findViewById(moo.locker.R.id.description);
        subView = v.findViewById(R.id.sub);
        referralLayout = v.findViewById(R.id.referral_layout);
        referralAvatar = (ImageView) v.findViewById(R.id.referral_avatar);
        referralAvatarProgress = (ProgressBar) v.findViewById(R.id.referral_avatar_progress);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // default value
        subView.setVisibility(View.GONE);

        switch (page) {
            case 0:
                container.setBackgroundColor(ResourcesUtil.getColor(R.color.green));
                // The app-wide image loader fills mainImage from the drawable resource, not a
                // direct setImageResource call.
                App.getImageLoader().load(R.drawable.img_onboard_5)
                        .into(mainImage);
                titleView.setText(R.string.on_boarding_3_title);
                descriptionView.setText(R.string.on_boarding_2_description);
                break;

            case 1:
                container.setBackgroundColor(ResourcesUtil.getColor(R.color.blue));
                App.getImageLoader().load(R.drawable.img_onboard_4)
                        .into(mainImage);
                titleView.setText(R.string.on_boarding_4_title);
                descriptionView.setText(R.string.on_boarding_4_description);
                subView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * onPause and onDestroy only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
