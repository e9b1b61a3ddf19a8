/*
 * A combo box model offering the java.util.logging levels. It keeps no selection of its own: reads
 * and writes go to the Loggable settings. Each selection also marks the workbench, reached through
 * the LoggerFactory, as dirty. Listeners are stored but never notified.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class LogLevelComboModel implements ComboBoxModel {
		private List listeners;
		private Level[] levels;
		private LoggerFactory owner;
		private Loggable settings;
		
		
		public LogLevelComboModel(LoggerFactory owner, Loggable settings) {
			this.owner = owner;
			this.listeners = new ArrayList();
			this.settings = settings;
			// Ordered from OFF, which logs nothing, through SEVERE down to FINEST, then ALL, which
			// logs everything.
			this.levels = new Level[] { Level.OFF, Level.SEVERE, Level.WARNING,
					Level.INFO, Level.CONFIG, Level.FINE, Level.FINER,
					Level.FINEST, Level.ALL }
			;
		}


		public final int getSize() {
			return this.levels.length;
		}


		private Level getLevel(int index) {
			return this.levels[index];
		}


		public final void addListDataListener(ListDataListener event) {
			this.listeners.add(event);
		}


		public final void removeListDataListener(ListDataListener event) {
			this.listeners.remove(event);
		}


		public final void setSelectedItem(Object anItem) {
			// Any non-Level item makes the cast throw ClassCastException.
			Level l = (Level) anItem;
			settings.setLogLevel(l);
			// owner.owner is the LoggerFactory's Workbench. The settings change is marked unsaved.
			this.owner.owner.markDirty();
		}


		public final Object getSelectedItem() {
			// Read from settings on every call, so it always reflects the stored level.
			return this.settings.getLogLevel();
		}


		public final Object getElementAt(int index) {
			return this.levels[index];
		}
	}
