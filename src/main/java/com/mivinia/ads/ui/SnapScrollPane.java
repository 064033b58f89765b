package com.mivinia.ads.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * A scrollpane for listing items in a horizontal row, which centres an item
 * once scrolling has stopped.
 */
public final class SnapScrollPane extends ScrollPane {
	/** Records whether the ScrollPane should "snap" positions. */
	private boolean snapPending = false;
	/** The index of the item currently snapped to. */
	private int currentIndex = 0;
	/** The table holding the items. */
	private Table itemTable = null;
	/** Callbacks for scroll events. */
	private ScrollListener listener = null;
	/**
	 * Construct a snapping scrollpane.
	 *
	 * @param l Callbacks for scroll events.
	 */
	public SnapScrollPane(ScrollListener l) {
		// The widget is set only after the table exists, since the superclass needs one at
		// construction.
		super(null);
		itemTable = new Table();
		itemTable.defaults().space(50);
		super.setWidget(itemTable);
		listener = l;
	}

	/**
	 * Add an item to the list.
	 *
	 * @param item A widget to be added.
	 */
	public final void addItem(Actor item) {
		itemTable.add(item).expandY().fillY();
	}

	/**
	 * Check if the panel is scrolling, and snap if needed.
	 *
	 * @param delta The time between frames.
	 */
	@Override
	public final void act(float delta) {
		super.act(delta);
		// Snapping waits until all panning, dragging and flinging have ended, then runs once per
		// scroll gesture.
		if (snapPending && !isPanning() && !isDragging() && !isFlinging()) {
			snapPending = false;
			float w = this.getWidth(); // The panel's width.
			float x = this.getScrollX(); // The panel's current scroll position.
			float xmax = this.getMaxX(); // The panel's maximum scroll.
			// No snapping at either end of the scroll range.
			if (!(x >= xmax) && !(x <= 0)) {

				Array<Actor> children = itemTable.getChildren();
				// Scroll position that centres the current item: for a 100-wide item at x = 500 in
				// a 300-wide pane, 500 - 100 = 400.
				float desiredx = (children.get(currentIndex).getX() - (w - children
						.get(currentIndex).getWidth()) / 2);
				desiredx = MathUtils.clamp(desiredx, 0, xmax);
				// Moving more than 30 units from the centred position moves the index by at most
				// one item per gesture.
				if (x > desiredx + 30) {
					currentIndex = currentIndex + 1;
				}
				if (x < desiredx - 30) {
					currentIndex = currentIndex - 1;
				}

				// Keep the index within the items and centre that item.
				int index = currentIndex;
				index = (index < 0) ? 0 : index;
				// Clamps the index to the item range; an empty table would still fail at the get
				// below.
				index = (index >= children.size) ? children.size - 1 : index;
				float xx = children.get(index).getX()
						- (w - children.get(index).getWidth()) / 2;
				// This target is not clamped to the scroll range, unlike desiredx above.
				this.setScrollX(xx);
				currentIndex = index;
			}
		} else if (isPanning() || isDragging() || isFlinging()) {
			snapPending = true;
		}

	}

	/** Set the pane width and make every item cell as wide. */
	@Override
	public final void setWidth(float width) {
		super.setWidth(width);

		if (itemTable != null) {
			Array<Cell> cells = itemTable.getCells();
			for (Cell cell : cells) {
				// Every cell is as wide as the pane, so each item fills one page.
				cell.width(width);
			}
			itemTable.invalidate();
		}
	}

	/**
	 * Remove the space between items in the scrolling area.
	 *
	 * @param space Not used; the space is always set to zero.
	 */
	public final void resetSpacing(final float space) {
		if (itemTable != null) {
			// Defaults are cleared as well as existing cells, so items added later also get no
			// spacing.
			itemTable.defaults().space(0);
			Array<Cell> cells = itemTable.getCells();
			for (Cell cell : cells) {
				cell.space(0);
			}

			itemTable.invalidate();
		}
	}

}
