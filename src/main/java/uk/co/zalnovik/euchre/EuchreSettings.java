package uk.co.zalnovik.euchre;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the rules for the next new match and the display settings of the board.
 */
public class EuchreSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
