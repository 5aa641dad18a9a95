/*
 * Pairs a data sheet's header list with its row list; both are raw, mutable lists.
 */
package com.garsazo.labelout.app;

import java.util.ArrayList;
import java.util.List;

// imported data: its column headers and rows
final class SheetData {

    final List headers = new ArrayList();
    final List rows = new ArrayList();

}
