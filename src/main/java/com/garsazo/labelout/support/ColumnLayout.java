/*
 * Lays out a two-column form. Children are added in pairs, label then field; each pair is one row
 * as tall as its taller child. Labels share the width of the widest label, and fields take the
 * rest of the container's width.
 */
package com.garsazo.labelout.support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Holds no state, since the add and remove hooks do nothing. Every size is read again from the
 * children on each call, so child order alone decides the pairing: even index is a label, odd
 * index its field.
 */
public final class ColumnLayout implements LayoutManager {

    private static final int GAP = 5;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {

        return layoutSize(parent, false);

    }

    public Dimension minimumLayoutSize(Container parent) {

        return layoutSize(parent, true);

    }

    /**
     * The height sums the rows, each as tall as its taller child, with GAP between rows but not
     * before the first. The width is widest label + GAP + widest field, plus insets. An odd child
     * count gives the last label an empty field size. Example: labels 40x20 and 60x18 with fields
     * 100x24 and 80x20 give 60 + 5 + 100 = 165 wide and 24 + 5 + 20 = 49 high, before insets.
     */
    private static Dimension layoutSize(Container parent, boolean minimum) {

        int labelWidth = 0;
        int fieldWidth = 0;
        int height = 0;

        for (int i = 0; i < parent.getComponentCount(); i += 2) {

            Dimension label = size(parent.getComponent(i), minimum);
            Dimension field = i + 1 < parent.getComponentCount() ? size(parent.getComponent(i + 1), minimum) : new Dimension();

            labelWidth = Math.max(labelWidth, label.width);
            fieldWidth = Math.max(fieldWidth, field.width);
            height += Math.max(label.height, field.height) + (i > 0 ? GAP : 0);

        }

        Insets insets = parent.getInsets();

        return new Dimension(insets.left + labelWidth + GAP + fieldWidth + insets.right, insets.top + height + insets.bottom);

    }

    private static Dimension size(Component component, boolean minimum) {

        return minimum ? component.getMinimumSize() : component.getPreferredSize();

    }

    public void layoutContainer(Container parent) {

        Insets insets = parent.getInsets();
        int labelWidth = 0;

        for (int i = 0; i < parent.getComponentCount(); i += 2) {

            // Preferred widths are used even when the container is smaller than preferred, so
            // labels keep their width and the fields take the shortfall.
            labelWidth = Math.max(labelWidth, parent.getComponent(i).getPreferredSize().width);

        }

        int fieldX = insets.left + labelWidth + GAP;
        // Clamped at zero so a container narrower than the label column gives fields no width
        // rather than a negative one.
        int fieldWidth = Math.max(0, parent.getWidth() - insets.right - fieldX);
        int y = insets.top;

        for (int i = 0; i < parent.getComponentCount(); i += 2) {

            Component label = parent.getComponent(i);
            Component field = i + 1 < parent.getComponentCount() ? parent.getComponent(i + 1) : null;
            // Rows take preferred heights and are not stretched or shrunk to fill the container's
            // height.
            int rowHeight = Math.max(label.getPreferredSize().height, field != null ? field.getPreferredSize().height : 0);

            label.setBounds(insets.left, y, labelWidth, rowHeight);

            if (field != null) {

                field.setBounds(fieldX, y, fieldWidth, rowHeight);

            }

            y += rowHeight + GAP;

        }

    }

}
