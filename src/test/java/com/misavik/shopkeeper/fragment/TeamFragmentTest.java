/*
 * Checks under Robolectric that the team fragment shows its no-team page at level 4 and its team
 * page at level 5, and that the team page's two rows start the member-team and recruit activities.
 * A new host is built after each sign-in, so each check sees a fragment created after that
 * sign-in.
 */
package com.misavik.shopkeeper.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.activity.MyTeamActivity;
import com.misavik.shopkeeper.activity.TeamRecruitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamFragmentTest {

	/**
	 * Starts a bare FragmentActivity and adds a new TeamFragment into its content frame. A commit
	 * alone would leave the transaction queued, so executePendingTransactions runs it at once and
	 * findViewById can reach the fragment's views on return.
	 */
	private static FragmentActivity host() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeamFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void teamPageOnlyForLevel5WithItsTwoRows() {
		Session.signIn("941", -1); // level 4
		FragmentActivity host = host();
		assertEquals(View.VISIBLE, host.findViewById(R.id.no_team_page).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.is_team_page).getVisibility());

		Session.signIn(); // level 5
		host = host();
		assertEquals(View.GONE, host.findViewById(R.id.no_team_page).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.is_team_page).getVisibility());
		host.findViewById(R.id.rl_my_team).performClick();
		// getNextStartedActivity removes the intent it returns, so the next check sees only what
		// the recruit row starts.
		assertEquals(MyTeamActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		host.findViewById(R.id.rl_team_recruit).performClick();
		assertEquals(TeamRecruitActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
