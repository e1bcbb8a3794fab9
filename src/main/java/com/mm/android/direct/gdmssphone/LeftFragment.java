/*
 * A placeholder fragment that inflates main_left_fragment, hides both title-bar buttons and sets a
 * fixed literal title. Its onCreate and onResume only call the superclass.
 */
package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

public class LeftFragment extends Fragment{

    /**
     * The three ids must exist in the inflated layout, or findViewById returns null and these
     * calls throw.
     */
    private void setupTitle(View view){
        view.findViewById(R.id.ivTitleBtnLeft).setVisibility(View.GONE);
        view.findViewById(R.id.ivTitleBtnRigh).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.ivTitleName)).setText("左边");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_left_fragment, container, false);
        setupTitle(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
