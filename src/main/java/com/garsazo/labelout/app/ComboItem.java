/*
 * Pairs a display label with a paper width and height in millimetres. toString returns the label,
 * which is what a JComboBox shows for each item.
 */
package com.garsazo.labelout.app;

/**
 * Lightweight descriptor for printer paper sizes shown in combo boxes.
 *
 * <p>Used to expose both human-readable labels and their physical width/height in
 * millimetres. The {@link #toString()} implementation returns the label text so
 * the option can be rendered directly by Swing components.</p>
 */
final class ComboItem {

	private String label;

	/**
	 * Package-private and not final, so other classes in this package can read and change them.
	 */
	double widthMm, heightMm;
	
	ComboItem(String label, double widthMm, double heightMm) {
		this.label = label;
		this.widthMm = widthMm;
		this.heightMm = heightMm;
	}
	
	@Override
	public final String toString() { return label; }
}
