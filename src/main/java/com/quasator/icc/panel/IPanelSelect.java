package com.quasator.icc.panel;

/**
 * A tab's panel that acts when its tab is selected.
 */
public interface IPanelSelect {

	void select();
}
