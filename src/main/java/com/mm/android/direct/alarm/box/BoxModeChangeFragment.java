/*
 * Dialog that lets the user pick an alarm-box mode from three slots and shows the current state.
 * initViews reads the box and its state from the arguments, tags the slot of the current scene and
 * relabels it as disarm. onCreateView posts a short delayed scale animation of the three slots.
 * Clicks dismiss the dialog and then either report an index to ModeSelectListener or open
 * BoxModeSettingActivity. The arguments must be set and the listener attached before the user
 * taps.
 */
package com.mm.android.direct.alarm.box;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.android.direct.alarm.boxmanager.SnResolver;
import com.mm.android.direct.alarm.boxmanager.SnResolver.Mode;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;

public class BoxModeChangeFragment extends DialogFragment implements View.OnClickListener {

    private ImageView thirdStateImage;
    private CFG_COMMGLOBAL_INFO stateInfo;
    private AlarmBoxSource alarmBoxInfo;
    private SharedPreferences prefs;
    private ModeSelectListener listener;

    private void initViews(View view) {
        // Both arguments must be supplied; without "alarmBoxStateInfo" the stateInfo.bEnable read
        // below throws NullPointerException.
        alarmBoxInfo = (AlarmBoxSource) getArguments().getSerializable("alarmBoxInfo");
        stateInfo = (CFG_COMMGLOBAL_INFO) getArguments().getSerializable("alarmBoxStateInfo");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View state1 = view.findViewById(R.id.box_state_1);
        View state2 = view.findViewById(R.id.box_state_2);
        View state3 = view.findViewById(R.id.box_state_3);
        // Slots start at scale 0.6, the first keyframe used in animateViews, so the delayed
        // animation begins without a visible jump.
        state1.setScaleX(0.6f);
        state2.setScaleX(0.6f);
        state3.setScaleX(0.6f);
        state1.setScaleY(0.6f);
        state2.setScaleY(0.6f);
        state3.setScaleY(0.6f);
        state3.setOnClickListener(this);
        state1.setOnClickListener(this);
        state2.setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.cancle).setOnClickListener(this);

        ImageView img = (ImageView) view.findViewById(R.id.img_3);

        thirdStateImage = img;

        // The third slot shows the add image by default; scene 8 below replaces it with the disarm
        // image through the same ImageView.
        thirdStateImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.alarmbox_body_add_n));
        img = (ImageView) view.findViewById(R.id.current_state_img);
        TextView tv = (TextView) view.findViewById(R.id.current_state_text);
        if (stateInfo.bEnable) {

            // The entry of the current mode is tagged and offered as "disarm"
            switch (stateInfo.emCurrentScene) {
            // Scene 2, and any value other than 1, 2 or 8 through the default branch, marks slot
            // 1. Scene 1 marks slot 2 and scene 8 marks slot 3, and the header shows the matching
            // image and label.
            case 2:
                img.setImageResource(R.drawable.alarmbox_model_body_home_n);
                tv.setText(R.string.alarmbox_state_indoor);
                ((ImageView) view.findViewById(R.id.img_1)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                ((TextView) view.findViewById(R.id.text_1)).setText(R.string.alarmbox_state_disarm);
                // The Integer tag is what onClick checks. Any non-null tag makes that slot report
                // index 0 instead of its own number.
                view.findViewById(R.id.box_state_1).setTag(1);
                break;
            case 1:
                img.setImageResource(R.drawable.alarmbox_model_body_out_n);
                tv.setText(R.string.alarmbox_state_outdoor);
                ((ImageView) view.findViewById(R.id.img_2)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                ((TextView) view.findViewById(R.id.text_2)).setText(R.string.alarmbox_state_disarm);
                view.findViewById(R.id.box_state_2).setTag(1);
                break;

            case 8:
                img.setImageResource(R.drawable.alarmbox_body_add_n);
                tv.setText(R.string.alarmbox_state_mystyle);
                ((ImageView) view.findViewById(R.id.img_3)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                ((TextView) view.findViewById(R.id.text_3)).setText(R.string.alarmbox_state_disarm);
                view.findViewById(R.id.box_state_3).setTag(1);
                break;
            default:
                img.setImageResource(R.drawable.alarmbox_model_body_home_n);
                tv.setText(R.string.alarmbox_state_indoor);
                ((ImageView) view.findViewById(R.id.img_1)).setImageResource(R.drawable.alarmbox_model_body_disarm_n);
                ((TextView) view.findViewById(R.id.text_1)).setText(R.string.alarmbox_state_disarm);
                view.findViewById(R.id.box_state_1).setTag(1);
                break;
            }

        } else {
            // When disabled, no slot is tagged, so slots 1, 2 and 3 report their own indices.
            img.setImageResource(R.drawable.alarmbox_model_body_disarm_n);
            tv.setText(R.string.alarmbox_state_disarm);
        }
    }

    private void openModeSetting(Mode mode) {
        // Passes the chosen mode together with the same box and state objects this dialog received
        // from its arguments.
        Intent intent = new Intent(getActivity(), BoxModeSettingActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("alarmBoxStateInfo", stateInfo);
        intent.putExtra("alarmBoxInfo", alarmBoxInfo);
        startActivity(intent);
    }

    private View rootView;

    private void animateViews(View... views) {
        // Keyframes 0.6 → 1.0 → 0.8 → 0.9 over 800 ms make each slot overshoot and then settle at
        // scale 0.9. The same two holders are reused for every slot, with each animator applying
        // them to its own target view.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1.0f, 0.8f, 0.9f);

        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1.0f, 0.8f, 0.9f);

        for (View view : views) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX,
                    scaleY).setDuration(800L);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.start();

        }
    }

    public void setModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 0 when the tagged current-mode slot is chosen, or 1, 2 or 3 for the slot pressed.
     * With no listener set, the choice is dropped after the dialog closes.
     */
    public static interface ModeSelectListener {
        void onModeSelected(int index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting:
            // Each branch dismisses first, then notifies the listener or opens an activity. The
            // settings button always opens the HOME mode settings.
            dismiss();
            openModeSetting(Mode.HOME);
            break;
        case R.id.cancle:
            dismiss();
            break;
        case R.id.box_state_1:
            dismiss();
            if (v.getTag() != null) {
                if (listener != null) {
                    listener.onModeSelected(0);
                }
                break;
            }
            if (listener != null) {
                listener.onModeSelected(1);
            }
            break;
        case R.id.box_state_2:
            dismiss();
            if (v.getTag() != null) {
                if (listener != null) {
                    listener.onModeSelected(0);
                }
                break;
            }
            if (listener != null) {
                listener.onModeSelected(2);
            }
            break;
        case R.id.box_state_3:
            dismiss();
            // Slot 3 first asks SnResolver whether a CUSTOM mode is stored in preferences for this
            // box. If not, it opens the custom setup screen and reports nothing, even when the
            // slot is tagged.
            if (!SnResolver.isModeSet(prefs, alarmBoxInfo, Mode.CUSTOM)) {
                openModeSetting(Mode.CUSTOM);
                break;
            }
            if (v.getTag() != null) {
                if (listener != null) {
                    listener.onModeSelected(0);
                }
                break;
            }
            if (listener != null) {
                listener.onModeSelected(3);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog itself is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        rootView = inflater.inflate(R.layout.alarm_choose_mode, null);
        initViews(rootView);

        // Posted to the main thread with a 100 ms delay, so the animation starts after
        // onCreateView has returned; the slots are looked up again from rootView.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {

                View state1 = rootView.findViewById(R.id.box_state_1);
                View state2 = rootView.findViewById(R.id.box_state_2);
                View state3 = rootView.findViewById(R.id.box_state_3);
                animateViews(state1, state2, state3);
            }
        }, 100L);
        return rootView;
    }
}
