/*
 * Ties a view to the plugin that contributed it, so code handling the view can reach that plugin's
 * localizer. views() gives an Iterable over just the View half of a collection of pairs. It reads
 * the backing collection afresh each time iterator() is called.
 */
package com.dratetro.central.util.uiplugin;

import java.util.Collection;
import java.util.Iterator;

public final class ViewPair {

	private final UIPlugin plugin;

	private final View view;

	public ViewPair(UIPlugin plugin, View view) {
		this.plugin = plugin;
		this.view = view;
	}

	public UIPlugin getPlugin() {
		return plugin;
	}

	public View getView() {
		return view;
	}

	/**
	 * No copy is taken, so pairs added to the collection after this call appear in later
	 * iterations.
	 */
	public static Iterable<View> views(Collection<ViewPair> views) {
		return new ViewIterable(views);
	}


	private final static class ViewIterable implements Iterable<View> {

		private final Collection<ViewPair> views;

		private ViewIterable(Collection<ViewPair> views) {
			this.views = views;
		}

		@Override
		public Iterator<View> iterator() {
			return new Iterator<View>() {

				Iterator<ViewPair> inner = views.iterator();

				@Override
				public boolean hasNext() {
					return inner.hasNext();
				}

				@Override
				public View next() {
					return inner.next().getView();
				}

				@Override
				public void remove() {
					// Removal is refused, so iterating the views cannot change the pair collection
					// behind them.
					throw new UnsupportedOperationException();
				}
			};
		}

	}

	@Override
	public String toString() {
		// Prints the plugin name and the view type instead of the full objects.
		return "ViewPair{" +
				"plugin=" + plugin.getName() +
				", view=" + view.getType() +
				'}';
	}
}
