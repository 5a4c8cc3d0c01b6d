package org.peltevia.yicihuiyou.utils;

import java.util.Observable;

/**
 * The app's event bus: screens observe it and hand each other events (such as a new comment).
 */
public class AppEvents extends Observable {

	private static AppEvents instance;

	public static synchronized AppEvents getInstance() {
		if (instance == null) {
			instance = new AppEvents();
		}
		return instance;
	}

	// Callers cannot reach setChanged, so every event is delivered.
	@Override
	public void notifyObservers(Object event) {
		setChanged();
		super.notifyObservers(event);
	}
}
