/*
 * Android entry point: after the activity's own setup, it starts the Game with an Android action
 * resolver and a default configuration.
 */
package nubs.earlyaccess;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import nubs.Game;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(new Game(new ActionResolverAndroid()), new AndroidApplicationConfiguration());
	}
}
