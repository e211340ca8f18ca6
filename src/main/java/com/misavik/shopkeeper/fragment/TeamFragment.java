/*
 * Shows a team screen whose content depends on a stored "level" integer. When the view is built,
 * the level is read with a default of 0, the title bar text is set, and either the team page or
 * the no-team page is made visible. Two rows on the team page open MyTeamActivity or
 * TeamRecruitActivity through the shared click handler. The activity captured in onAttach is the
 * Context for both the level lookup and the intents, so it must be set before onCreateView runs,
 * as the fragment lifecycle ensures.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.MyTeamActivity;
import com.misavik.shopkeeper.activity.TeamRecruitActivity;
import com.misavik.shopkeeper.utils.SPUtils;

/**
 * 团队
 *
 */
public class TeamFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "TeamFragment";
    private Activity mActivity;
    private View barView;
    private TextView mTitleText;
    private int level;

    @Override
    public void onAttach(Activity pActivity) {
        // Kept so onCreateView and onClick have a Context without calling getActivity().
        mActivity = pActivity;
        super.onAttach(pActivity);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        View v = pInflater.inflate(R.layout.fragment_team, pContainer, false);
        // The level is read each time the view is created, so a changed stored value only takes
        // effect once the view is rebuilt.
        level = SPUtils.getInt(mActivity, "level", 0);
        initTitleBar(v);
        initView(v);
        return v;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    private void initTitleBar(View pContentView) {
        barView = pContentView.findViewById(R.id.title_bar);
        mTitleText = (TextView) barView.findViewById(R.id.title_tv);
        mTitleText.setText("团队");
    }

    private void initView(View pContentView) {
        View nullShopkeeperView = pContentView.findViewById(R.id.no_team_page);
        View rlMyTeam = pContentView.findViewById(R.id.rl_my_team);
        View isMyTeam = pContentView.findViewById(R.id.is_team_page);
        rlMyTeam.setOnClickListener(this);
        View rlTeamRecruit = pContentView.findViewById(R.id.rl_team_recruit);
        rlTeamRecruit.setOnClickListener(this);
        // Only exactly 5 shows the team page; any other value, including the default 0 when
        // nothing is stored, shows the no-team page. The row listeners are attached either way.
        if(level==5){
            nullShopkeeperView.setVisibility(View.GONE);
            isMyTeam.setVisibility(View.VISIBLE);
        }else{
            nullShopkeeperView.setVisibility(View.VISIBLE);
            isMyTeam.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows share this fragment as their listener; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.rl_my_team:
                startActivity(new Intent(mActivity, MyTeamActivity.class));
                break;
            case R.id.rl_team_recruit:
                startActivity(new Intent(mActivity, TeamRecruitActivity.class));
                break;

        }
    }
}
